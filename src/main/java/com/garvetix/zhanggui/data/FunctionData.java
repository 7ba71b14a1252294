/*
 * Builds the home screen's carousel and function-grid entries as lists of ItemInfo. Each entry has
 * an image and either an Activity class to open or a web link. The three static credential fields
 * are read only by getItemData4, which builds the first two coupon links from them at call time.
 * Those fields must therefore be set before that method runs, and a later change takes effect only
 * when it is called again.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BuildActivity;
import com.garvetix.zhanggui.activity.GGSYFMenuActivity;
import com.garvetix.zhanggui.activity.MobileRechargeActivity;
import com.garvetix.zhanggui.activity.account.AccountAuthorActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionC2BActivity;
import com.garvetix.zhanggui.activity.appcenter.UnionQRActivity;
import com.garvetix.zhanggui.po.ItemInfo;
import com.garvetix.zhanggui.utils.Des;
import com.garvetix.zhanggui.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页主要功能相关数据
 *
 */
public class FunctionData {
    /**
     * Read with password and userKey when getItemData4 builds its query strings; empty until
     * assigned elsewhere.
     */
    public static String mobile = "";
    public static String password = "";
    public static String userKey = "";

    /**
     * 轮播的图片地址
     */
    public static List<ItemInfo> getGalleryData() {
        // Four banners in display order, each with the same link.
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo itemInfo = null;

        // The same variable is reused for each entry, so each one must be a new ItemInfo before
        // its setters are called; reusing one object would make every list slot point to it.
        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.page1);
        itemInfo.setLink("http://www.portal.example/index.asp");
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.page2);
        itemInfo.setLink("http://www.portal.example/index.asp");
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.page3);
        itemInfo.setLink("http://www.portal.example/index.asp");
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.page4);
        itemInfo.setLink("http://www.portal.example/index.asp");
        itemList.add(itemInfo);

        return itemList;
    }

    /**
     * 获取首页数据
     */
    public static List<ItemInfo> getItemData1() {
        // Each name embeds "\n" so the grid label wraps onto two lines.
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo itemInfo = null;

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_unionpay_code);
        itemInfo.setName("我的" + "银行钱包" + "\n" + "收款码");
        itemInfo.setActivity(UnionQRActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_unionpay_scan);
        itemInfo.setName("我要扫银行" + "\n" + "钱包收款");
        itemInfo.setActivity(UnionC2BActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_register);
        itemInfo.setName("秒开商户" + "\n" + "银联收款码");
        itemInfo.setActivity(AccountAuthorActivity.class);
        itemList.add(itemInfo);
        return itemList;
    }

    /**
     * 获取首页数据
     */
    public static List<ItemInfo> getItemData2() {
        // Mixes two Activity targets with one web link; an entry's behaviour depends on which of
        // setActivity or setLink was called.
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo itemInfo = null;

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_shoujichongzhi_selector);
        itemInfo.setName("手机充值");
        itemInfo.setActivity(MobileRechargeActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_gongjiao_selector);
        itemInfo.setName("公共事业费");
        itemInfo.setActivity(GGSYFMenuActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_movie_selector);
        itemInfo.setName("电影票");
        itemInfo.setLink("http://wap.cinema.example/film/");
        itemList.add(itemInfo);
        return itemList;
    }

    /**
     * 获取首页数据
     */
    public static List<ItemInfo> getItemData3() {
        // Every entry here opens BuildActivity, so these five tiles lead to the same screen.
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo itemInfo = null;

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_train_selector);
        itemInfo.setName("火车票");
        itemInfo.setActivity(BuildActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_jipiaoyuding_selector);
        itemInfo.setName("飞机票");
        itemInfo.setActivity(BuildActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_zuche_selector);
        itemInfo.setName("租车宝");
        itemInfo.setActivity(BuildActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_jiudianyuding_selector);
        itemInfo.setName("酒店预定");
        itemInfo.setActivity(BuildActivity.class);
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_scenic_selector);
        itemInfo.setName("景点门票");
        itemInfo.setActivity(BuildActivity.class);
        itemList.add(itemInfo);
        return itemList;
    }

    /**
     * 获取首页数据
     */
    public static List<ItemInfo> getItemData4() {
        List<ItemInfo> itemList = new ArrayList<ItemInfo>();
        ItemInfo itemInfo = null;

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_coupon_selector);
        itemInfo.setName("优惠券");
        // The query string differs only in the trailing type, 0 here and 1 for the second entry.
        String str = "mobile=" + mobile + "&password=" + password + "&userKey=" + userKey + "&type=0";
        byte[] bs = null;
        try {
            // Encodes the query as GBK bytes, DES-encrypts them with the key argument, and the
            // next line appends the bytes as hex after "?".
            bs = Des.desCrypto(str.getBytes("GBK"), "DES_KEY_PLACEHOLDER");
            // Set inside the try, so if encryption throws the entry is still added below, with no
            // link.
            itemInfo.setLink("http://coupon.example/mobile/index?" + StringUtil.byte2HexStr(bs));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        itemList.add(itemInfo);

        // The credentials are read again, so the two strings match except for the type.
        str = "mobile=" + mobile + "&password=" + password + "&userKey=" + userKey + "&type=1";
        try {
            // If this throws, bs keeps whatever the first encryption left in it, and the link
            // below is built from those bytes.
            bs = Des.desCrypto(str.getBytes("GBK"), "DES_KEY_PLACEHOLDER");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_sinomall_selector);
        itemInfo.setName("SinoMall");
        // The link is set outside the try, so this entry always gets one, even when the line above
        // failed.
        itemInfo.setLink("http://coupon.example/mobile/index?" + StringUtil.byte2HexStr(bs));
        itemList.add(itemInfo);

        itemInfo = new ItemInfo();
        itemInfo.setImage(R.drawable.icon_shopping_selector);
        itemInfo.setName("商品购物");
        // A fixed link that, unlike the two before it, carries no credentials.
        itemInfo.setLink("http://203.0.113.10/swshop");
        itemList.add(itemInfo);
        return itemList;
    }
}
