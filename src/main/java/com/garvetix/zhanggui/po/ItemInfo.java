/*
 * Serializable bean for one menu entry: a name, an image int, a title Integer, a target Class and
 * a link String.
 */
package com.garvetix.zhanggui.po;

import java.io.Serializable;

/**
 * 功能菜单项
 */
public class ItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int image;
	/**
	 * image is a primitive int and reads 0 when unset, while title is a boxed Integer and reads
	 * null; unboxing an unset title throws.
	 */
	private Integer title;
	/**
	 * Holds a Class object rather than an instance.
	 */
	private Class<?> activity;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public Integer getTitle() {
		return title;
	}

	public void setTitle(Integer title) {
		this.title = title;
	}

	public Class<?> getActivity() {
		return activity;
	}

	public void setActivity(Class<?> activity) {
		this.activity = activity;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
