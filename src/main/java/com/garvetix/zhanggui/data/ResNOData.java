/*
 * Maps short response codes from card transactions to ResNO records that describe them, using two
 * separate hard-coded tables. Each lookup method rebuilds its table from scratch by calling the
 * matching init method and then does a single HashMap get, so calls share no state and need no
 * order. findResNo reads the table built by initData, whose entries use the four-string ResNO
 * constructor. findSHISHIResNo reads the table built by initSHISHIData, whose entries use the
 * five-string constructor with a short letter field in third position. A code missing from a table
 * gives null rather than an exception.
 */
package com.garvetix.zhanggui.data;

import com.garvetix.zhanggui.po.ResNO;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so an instance carries no state and any two instances behave the same; every
 * method can be called on a freshly created object.
 */
public class ResNOData {
    /**
     * Returns the entry for resno from the initData table, or null when the code is absent. For
     * example, findResNo("05") returns null even though findSHISHIResNo("05") finds an entry,
     * because only the second table lists 05. Matching is exact on the string, so "0" or " 00"
     * does not find "00", and "a0" does not find "A0".
     */
    public ResNO findResNo(String resno) {
        // The whole table is rebuilt on every call, so each lookup creates a new map and one ResNO
        // per code, then keeps only the one it returns; callers looking up in a loop pay this cost
        // each time.
        Map<String, ResNO> map = initData();
        // A null argument does not throw, because HashMap.get allows null keys; it returns null
        // unless some entry's getResno() was itself null.
        return map.get(resno);
    }

    /**
     * Same lookup as findResNo but against the initSHISHIData table, which also holds codes with a
     * letter in either position, such as "4A", "1S" and "H8". A code such as "02", "19" or "26"
     * exists only in the first table and returns null here.
     */
    public ResNO findSHISHIResNo(String resno) {
        // As with findResNo, the table is built anew on each call, so changes a caller makes to a
        // map returned earlier by initSHISHIData never reach this lookup.
        Map<String, ResNO> map = initSHISHIData();
        return map.get(resno);
    }

    /**
     * Builds and returns a new mutable map on each call, so a caller may add or remove entries
     * without affecting later lookups. Each record is stored under its own getResno() value rather
     * than under a separately typed key, so key and record cannot drift apart. If two records
     * reported the same code, the later put would silently replace the earlier one.
     */
    public Map<String, ResNO> initData() {
        Map<String, ResNO> map = new HashMap<String,ResNO>();
        // Four-string form: the code, a description, a second message text, and a fourth string
        // that is empty for most codes and holds an extra handling note for a few (02, 25, 26, 92,
        // 98).
        ResNO no_00 = new ResNO("00", "交易成功", "交易成功", "");
        map.put(no_00.getResno(), no_00);
        ResNO no_01 = new ResNO("01", "查发卡行", "交易失败，请联系发卡行", "");
        map.put(no_01.getResno(), no_01);
        // 02 is the only entry whose note asks for follow-up on screen: show the order and let the
        // confirm key start a query.
        ResNO no_02 = new ResNO("02", "下单成功待确认", "显示订单号等交易信息", "显示订单，确认键发起查询");
        map.put(no_02.getResno(), no_02);
        ResNO no_03 = new ResNO("03", "无效商户", "无效商户", "");
        map.put(no_03.getResno(), no_03);
        ResNO no_04 = new ResNO("04", "没收卡", "交易失败，请联系发卡行", "");
        map.put(no_04.getResno(), no_04);
        ResNO no_12 = new ResNO("12", "无效的关联交易", "无效交易", "");
        map.put(no_12.getResno(), no_12);
        ResNO no_13 = new ResNO("13", "无效金额", "无效金额", "");
        map.put(no_13.getResno(), no_13);
        ResNO no_14 = new ResNO("14", "无效卡号（无此账号）", "无效卡号", "");
        map.put(no_14.getResno(), no_14);
        ResNO no_15 = new ResNO("15", "无此发卡方", "此卡无对应发卡方", "");
        map.put(no_15.getResno(), no_15);
        ResNO no_19 = new ResNO("19", "重新送入交易", "交易失败，请重试", "");
        map.put(no_19.getResno(), no_19);
        ResNO no_22 = new ResNO("22", "故障怀疑，关联交易错误", "操作有误请重试", "");
        map.put(no_22.getResno(), no_22);
        // 25 and 26 carry the note that a reversal receiving this code should not be retried. The
        // note is plain text in the record, and nothing in this class acts on it.
        ResNO no_25 = new ResNO("25", "找不到原始交易", "交易失败，无原始交易", "冲正交易收到此返回码不再重试");
        map.put(no_25.getResno(), no_25);
        ResNO no_26 = new ResNO("26", "原交易状态不正确", "原交易状态不正确", "冲正交易收到此返回码不再重试");
        map.put(no_26.getResno(), no_26);
        ResNO no_30 = new ResNO("30", "报文格式错误", "报文格式错，请重试", "");
        map.put(no_30.getResno(), no_30);
        ResNO no_31 = new ResNO("31", "银联不支持的银行", "此卡不能受理", "");
        map.put(no_31.getResno(), no_31);
        ResNO no_34 = new ResNO("34", "有作弊嫌疑", "交易失败，请联系发卡行", "");
        map.put(no_34.getResno(), no_34);
        ResNO no_35 = new ResNO("35", "受卡方与安全保密部门联系", "交易失败，请联系发卡行", "");
        map.put(no_35.getResno(), no_35);
        ResNO no_41 = new ResNO("41", "挂失卡", "交易失败，请联系发卡行", "");
        map.put(no_41.getResno(), no_41);
        ResNO no_42 = new ResNO("42", "无此账户", "无此账户", "");
        map.put(no_42.getResno(), no_42);
        ResNO no_43 = new ResNO("43", "被窃卡", "交易失败，请联系发卡行", "");
        map.put(no_43.getResno(), no_43);
        ResNO no_51 = new ResNO("51", "资金不足", "可用余额不足", "");
        map.put(no_51.getResno(), no_51);
        ResNO no_54 = new ResNO("54", "过期的卡", "该卡已过期", "");
        map.put(no_54.getResno(), no_54);
        ResNO no_55 = new ResNO("55", "不正确的PIN", "密码错", "");
        map.put(no_55.getResno(), no_55);
        ResNO no_57 = new ResNO("57", "不允许持卡人进行的交易", "发卡方不允许此卡交易", "");
        map.put(no_57.getResno(), no_57);
        ResNO no_58 = new ResNO("58", "不允许终端进行的交易", "不允许终端进行的交易", "");
        map.put(no_58.getResno(), no_58);
        ResNO no_59 = new ResNO("59", "有作弊嫌疑", "卡片校验失败", "");
        map.put(no_59.getResno(), no_59);
        ResNO no_61 = new ResNO("61", "超出金额限制", "交易金额超限", "");
        map.put(no_61.getResno(), no_61);
        ResNO no_62 = new ResNO("62", "受限制的卡", "受限制的卡", "");
        map.put(no_62.getResno(), no_62);
        ResNO no_64 = new ResNO("64", "原始金额错误", "交易金额与原交易不匹配", "");
        map.put(no_64.getResno(), no_64);
        ResNO no_65 = new ResNO("65", "超出消费次数限制", "超出消费次数限制", "");
        map.put(no_65.getResno(), no_65);
        ResNO no_75 = new ResNO("75", "允许的输入PIN次数超限", "密码错误次数超限", "");
        map.put(no_75.getResno(), no_75);
        ResNO no_76 = new ResNO("76", "请输入密码", "请输入密码", "");
        map.put(no_76.getResno(), no_76);
        ResNO no_78 = new ResNO("78", "分期暂未开通", "分期暂未开通", "");
        map.put(no_78.getResno(), no_78);
        ResNO no_79 = new ResNO("79", "暂不支持该期数", "暂不支持该期数", "");
        map.put(no_79.getResno(), no_79);
        ResNO no_80 = new ResNO("80", "商户额度超限", "商户额度超限", "");
        map.put(no_80.getResno(), no_80);
        ResNO no_90 = new ResNO("90", "正在日终处理", "系统日切，请稍后重试", "");
        map.put(no_90.getResno(), no_90);
        // 92 and 98 carry the opposite note: a purchase that gets this reply needs a reversal
        // sent. Like every note here, it is only stored text, and this class triggers nothing from
        // it.
        ResNO no_92 = new ResNO("92", "金融机构和中间网络设施异常", "系统通讯异常", "消费交易获此应答，需发冲正");
        map.put(no_92.getResno(), no_92);
        ResNO no_94 = new ResNO("94", "重复交易", "重复交易", "");
        map.put(no_94.getResno(), no_94);
        ResNO no_96 = new ResNO("96", "系统异常", "系统异常", "");
        map.put(no_96.getResno(), no_96);
        ResNO no_97 = new ResNO("97", "POS终端号找不到", "终端未登记", "");
        map.put(no_97.getResno(), no_97);
        ResNO no_98 = new ResNO("98", "银联处理中心收不到发卡行应答", "交易超时请重试", "消费交易获此应答，需发冲正");
        map.put(no_98.getResno(), no_98);
        ResNO no_99 = new ResNO("99", "PIN格式错", "PIN格式错，请重新签到", "");
        map.put(no_99.getResno(), no_99);
        // A0 is the only key in this table that contains a letter, so callers must pass it in
        // upper case. It is inserted last, but HashMap iteration order has no tie to insertion
        // order.
        ResNO no_A0 = new ResNO("A0", "MAC校验错", "MAC校验错，请重新签到", "");
        map.put(no_A0.getResno(), no_A0);
        // The returned map holds the only references to these records. Even if a caller changes a
        // ResNO handed out by findResNo, later lookups are unaffected, because the next call
        // builds new ones.
        return map;
    }

    /**
     * Builds a separate, larger table with the five-string constructor. Many codes also appear in
     * initData, but the records are distinct objects with different text; for instance, "00" here
     * and "00" in initData are different ResNO instances with different contents.
     */
    public Map<String, ResNO> initSHISHIData() {
        Map<String, ResNO> map = new HashMap<String,ResNO>();
        // Five-string form: the code, a description, a short letter field, and two further texts,
        // the first explanatory and the last a message.
        ResNO no_00 = new ResNO("00", "承兑或交易成功", "A", "承兑或交易成功", "交易成功");
        map.put(no_00.getResno(), no_00);
        ResNO no_01 = new ResNO("01", "查发卡行", "C", "查发卡行", "请持卡人与发卡银行联系");
        map.put(no_01.getResno(), no_01);
        ResNO no_03 = new ResNO("03", "无效商户", "C", "商户需要在银行或中心登记", "无效商户");
        map.put(no_03.getResno(), no_03);
        ResNO no_04 = new ResNO("04", "没收卡", "D", "操作员没收卡", "此卡被没收");
        map.put(no_04.getResno(), no_04);
        ResNO no_05 = new ResNO("05", "身份认证失败", "C", "发卡不予承兑，预约信息匹配失败", "持卡人认证失败");
        map.put(no_05.getResno(), no_05);
        ResNO no_10 = new ResNO("10", "部分承兑", "A", "部分金额批准，请收取余额", "显示部分批准金额，提示操作员");
        map.put(no_10.getResno(), no_10);
        ResNO no_11 = new ResNO("11", "重要人物批准（VIP）", "A", "此为VIP客户", "成功，VIP客户");
        map.put(no_11.getResno(), no_11);
        ResNO no_12 = new ResNO("12", "无效的关联交易", "C", "发卡行不支持的交易", "无效交易");
        map.put(no_12.getResno(), no_12);
        ResNO no_13 = new ResNO("13", "无效金额", "B", "金额为0或其他非法值", "无效金额");
        map.put(no_13.getResno(), no_13);
        ResNO no_14 = new ResNO("14", "无效卡号（无此账号）", "B", "卡种未在中心登记或读卡号有误", "无效卡号");
        map.put(no_14.getResno(), no_14);
        ResNO no_15 = new ResNO("15", "无此发卡方", "C", "此发卡行未与中心开通业务", "此卡无对应发卡方");
        map.put(no_15.getResno(), no_15);
        // 21 shows that the explanatory text may list several conditions in one string, separated
        // by full-width semicolons; it is passed as a single value and nothing here splits it.
        ResNO no_21 = new ResNO("21", "卡未初始化", "C", "该卡未激活、开卡；该卡初始密码未变更；初始密码限制的交易；长期未使用而冻结或状态为“睡眠”的卡。", "该卡未初始化或睡眠卡");
        map.put(no_21.getResno(), no_21);
        ResNO no_22 = new ResNO("22", "故障怀疑，关联交易错误", "C", "POS状态与中心不符，可重新签到", "操作有误，或超出交易允许天数");
        map.put(no_22.getResno(), no_22);
        ResNO no_25 = new ResNO("25", "找不到原始交易", "C", "发卡行未能找到有关记录", "没有原始交易，请联系发卡方");
        map.put(no_25.getResno(), no_25);
        ResNO no_30 = new ResNO("30", "报文格式错误", "C", "格式错误（不符合磁道预校验规则）", "请重试");
        map.put(no_30.getResno(), no_30);
        ResNO no_34 = new ResNO("34", "有作弊嫌疑", "D", "有作弊嫌疑的卡，操作员可以没收", "作弊卡,吞卡");
        map.put(no_34.getResno(), no_34);
        ResNO no_38 = new ResNO("38", "超过允许的PIN试输入", "D", "密码错次数超限，操作员可以没收", "密码错误次数超限，请与发卡方联系");
        map.put(no_38.getResno(), no_38);
        ResNO no_40 = new ResNO("40", "请求的功能尚不支持", "C", "发卡行不支持的交易类型", "发卡方不支持的交易类型");
        map.put(no_40.getResno(), no_40);
        ResNO no_41 = new ResNO("41", "挂失卡", "D", "挂失的卡， 操作员可以没收", "挂失卡，请没收（POS）");
        map.put(no_41.getResno(), no_41);
        ResNO no_43 = new ResNO("43", "被窃卡", "D", "被窃卡， 操作员可以没收", "被窃卡，请没收");
        map.put(no_43.getResno(), no_43);
        ResNO no_51 = new ResNO("51", "资金不足", "C", "账户内余额不足", "可用余额不足");
        map.put(no_51.getResno(), no_51);
        ResNO no_54 = new ResNO("54", "过期的卡", "C", "过期的卡", "该卡已过期");
        map.put(no_54.getResno(), no_54);
        ResNO no_55 = new ResNO("55", "不正确的PIN", "C", "密码输错", "密码错");
        map.put(no_55.getResno(), no_55);
        ResNO no_57 = new ResNO("57", "不允许持卡人进行的交易", "C", "不允许持卡人进行的交易", "不允许此卡交易");
        map.put(no_57.getResno(), no_57);
        ResNO no_58 = new ResNO("58", "不允许终端进行的交易", "C", "该商户不允许进行的交易", "发卡方不允许该卡在本终端进行此交易");
        map.put(no_58.getResno(), no_58);
        ResNO no_59 = new ResNO("59", "有作弊嫌疑", "C", "CVN验证失败", "卡片校验错");
        map.put(no_59.getResno(), no_59);
        ResNO no_61 = new ResNO("61", "超出金额限制", "C", "一次交易的金额太大", "交易金额超限");
        map.put(no_61.getResno(), no_61);
        // 62 is the first entry whose explanatory text is passed as an empty string while its
        // message is filled in, so code reading that field must handle empty text.
        ResNO no_62 = new ResNO("62", "受限制的卡", "C", "", "受限制的卡");
        map.put(no_62.getResno(), no_62);
        ResNO no_64 = new ResNO("64", "原始金额错误", "C", "原始金额不正确", "交易金额与原交易不匹配");
        map.put(no_64.getResno(), no_64);
        ResNO no_65 = new ResNO("65", "超出消费次数限制", "C", "超出消费次数限制", "超出消费次数限制");
        map.put(no_65.getResno(), no_65);
        ResNO no_68 = new ResNO("68", "发卡行响应超时", "C", "发卡行规定时间内没有回答", "交易超时，请重试");
        map.put(no_68.getResno(), no_68);
        ResNO no_75 = new ResNO("75", "允许的输入PIN次数超限", "C", "允许的输入PIN次数超限", "密码错误次数超限");
        map.put(no_75.getResno(), no_75);
        ResNO no_90 = new ResNO("90", "正在日终处理", "C", "日期切换正在处理", "系统日切，请稍后重试");
        map.put(no_90.getResno(), no_90);
        ResNO no_91 = new ResNO("91", "发卡方不能操作", "C", "电话查询发卡方或银联，可重作", "发卡方状态不正常，请稍后重试");
        map.put(no_91.getResno(), no_91);
        ResNO no_92 = new ResNO("92", "金融机构或中间网络设施找不到或无法达到", "C", "电话查询发卡方或网络中心，可重作", "发卡方线路异常，请稍后重试");
        map.put(no_92.getResno(), no_92);
        ResNO no_94 = new ResNO("94", "重复交易", "C", "查询网络中心，可能是一笔已经成功上送的交易", "拒绝，重复交易，请稍后重试");
        map.put(no_94.getResno(), no_94);
        ResNO no_96 = new ResNO("96", "银联处理中心系统异常、失效", "C", "发卡方或网络中心出现故障", "拒绝，交换中心异常，请稍后重试");
        map.put(no_96.getResno(), no_96);
        ResNO no_97 = new ResNO("97", "POS终端号找不到", "D", "终端未在中心或银行登记", "终端未登记");
        map.put(no_97.getResno(), no_97);
        ResNO no_98 = new ResNO("98", "银联处理中心收不到发卡方应答", "E", "银联收不到发卡行应答", "发卡方超时");
        map.put(no_98.getResno(), no_98);
        ResNO no_99 = new ResNO("99", "PIN格式错", "B", "可重新签到作交易", "PIN格式错，请重新签到");
        map.put(no_99.getResno(), no_99);
        ResNO no_A0 = new ResNO("A0", "MAC鉴别失败", "B", "可重新签到作交易", "MAC校验错，请重新签到");
        map.put(no_A0.getResno(), no_A0);
        ResNO no_A1 = new ResNO("A1", "转账货币不一致", "C", "转账货币不一致", "转账货币不一致");
        map.put(no_A1.getResno(), no_A1);
        ResNO no_A2 = new ResNO("A2", "有缺陷的成功", "A ", "银联处理中心转发了原充值交易请求，但未收到发卡方应答时，银联处理中心直接向受理方应答为有缺陷的成功交易", "交易成功，请向发卡行确认");
        map.put(no_A2.getResno(), no_A2);
        ResNO no_A3 = new ResNO("A3", "资金到账行无此账户", "C", "资金到账行账号不正确", "账户不正确");
        map.put(no_A3.getResno(), no_A3);
        // A2, A4, A5 and A6 share the same description and message and differ only in their
        // explanatory text, so callers that need to tell them apart must use the code or that
        // text.
        ResNO no_A4 = new ResNO("A4", "有缺陷的成功", "A", "未收到原充值交易请求时，对关联的确认交易的承兑为有缺陷的成功交易", "交易成功，请向发卡行确认");
        map.put(no_A4.getResno(), no_A4);
        ResNO no_A5 = new ResNO("A5", "有缺陷的成功", "A", "原充值交易为拒绝时，对关联的确认交易的承兑为有缺陷的成功交易", "交易成功，请向发卡行确认");
        map.put(no_A5.getResno(), no_A5);
        ResNO no_A6 = new ResNO("A6", "有缺陷的成功", "A", "银联处理中心转发了原充值交易请求，但未收到发卡方应答时，对受理方发来的关联的确认交易的承兑为有缺陷的成功交易", "交易成功，请向发卡行确认");
        map.put(no_A6.getResno(), no_A6);
        ResNO no_A7 = new ResNO("A7", "安全处理失败", "C", "调用MAC校验程序失败；调用PIN校验程序失败；MAC处理失败；密钥处理失败", "拒绝，交换中心异常，请稍后重试");
        map.put(no_A7.getResno(), no_A7);
        // From B1 to the end of the table, both the explanatory text and the message are empty
        // strings, so for these codes only the description carries any wording. Code that shows
        // the message field would show nothing for them.
        ResNO no_B1 = new ResNO("B1", "机构状态未就绪", "C", "", "");
        map.put(no_B1.getResno(), no_B1);
        ResNO no_B2 = new ResNO("B2", "机构处理失败", "C", "", "");
        map.put(no_B2.getResno(), no_B2);
        ResNO no_B3 = new ResNO("B3", "业务流水号重复", "C", "", "");
        map.put(no_B3.getResno(), no_B3);
        ResNO no_B4 = new ResNO("B4", "用户号码不存在", "C", "", "");
        map.put(no_B4.getResno(), no_B4);
        ResNO no_B5 = new ResNO("B5", "合同号不唯一（销帐号码对应了多个合同号）", "C", "", "");
        map.put(no_B5.getResno(), no_B5);
        ResNO no_B6 = new ResNO("B6", "条码不存在", "C", "", "");
        map.put(no_B6.getResno(), no_B6);
        ResNO no_B7 = new ResNO("B7", "条码校验错", "C", "", "");
        map.put(no_B7.getResno(), no_B7);
        ResNO no_B8 = new ResNO("B8", "密码错", "C", "", "");
        map.put(no_B8.getResno(), no_B8);
        ResNO no_B9 = new ResNO("B9", "已销账", "C", "", "");
        map.put(no_B9.getResno(), no_B9);
        ResNO no_C0 = new ResNO("C0", "第三方超时", "C", "", "");
        map.put(no_C0.getResno(), no_C0);
        ResNO no_C1 = new ResNO("C1", "无此机构信息", "C", "", "");
        map.put(no_C1.getResno(), no_C1);
        ResNO no_C2 = new ResNO("C2", "无此支付机构信息（付费通中心不支持的支付机构）", "C", "", "");
        map.put(no_C2.getResno(), no_C2);
        ResNO no_C3 = new ResNO("C3", "无此出帐机构信息（付费通中心不支持的出帐机构）", "C", "", "");
        map.put(no_C3.getResno(), no_C3);
        ResNO no_C4 = new ResNO("C4", "该机构无此交易权限", "C", "", "");
        map.put(no_C4.getResno(), no_C4);
        ResNO no_C5 = new ResNO("C5", "中心暂不提供该类交易", "C", "", "");
        map.put(no_C5.getResno(), no_C5);
        ResNO no_C6 = new ResNO("C6", "终端不支持此类交易", "C", "", "");
        map.put(no_C6.getResno(), no_C6);
        ResNO no_C7 = new ResNO("C7", "ATM/POS终端号不存在", "C", "", "");
        map.put(no_C7.getResno(), no_C7);
        ResNO no_C8 = new ResNO("C8", "每页查询的记录数超过允许范围", "C", "", "");
        map.put(no_C8.getResno(), no_C8);
        ResNO no_C9 = new ResNO("C9", "支付机构方返回信息与渠道方上送信息不一致（卡号，订单号）", "C", "", "");
        map.put(no_C9.getResno(), no_C9);
        ResNO no_D0 = new ResNO("D0", "支付/销账金额不符", "C", "", "");
        map.put(no_D0.getResno(), no_D0);
        ResNO no_D1 = new ResNO("D1", "冲正错误，没有找到匹配的原交易流水", "C", "", "");
        map.put(no_D1.getResno(), no_D1);
        ResNO no_D2 = new ResNO("D2", "不能隔日冲正", "C", "", "");
        map.put(no_D2.getResno(), no_D2);
        ResNO no_D3 = new ResNO("D3", "原交易为非成功交易，不能冲正.", "C", "", "");
        map.put(no_D3.getResno(), no_D3);
        ResNO no_D4 = new ResNO("D4", "冲正错误，冲正交易信息与原交易不符", "C", "", "");
        map.put(no_D4.getResno(), no_D4);
        ResNO no_D5 = new ResNO("D5", "原交易已被冲正", "C", "", "");
        map.put(no_D5.getResno(), no_D5);
        ResNO no_D6 = new ResNO("D6", "退货错误，没有找到匹配的原交易流水.", "C", "", "");
        map.put(no_D6.getResno(), no_D6);
        ResNO no_D7 = new ResNO("D7", "原交易为非成功交易，不能退货", "C", "", "");
        map.put(no_D7.getResno(), no_D7);
        ResNO no_D8 = new ResNO("D8", "不能隔日退货", "C", "", "");
        map.put(no_D8.getResno(), no_D8);
        ResNO no_D9 = new ResNO("D9", "退货错误，退货交易信息与原交易不符.", "C", "", "");
        map.put(no_D9.getResno(), no_D9);
        ResNO no_E0 = new ResNO("E0", "该账单已过最迟销账日期", "C", "", "");
        map.put(no_E0.getResno(), no_E0);
        ResNO no_E1 = new ResNO("E1", "缴费账单检查错（缴费号码，金额）", "C", "", "");
        map.put(no_E1.getResno(), no_E1);
        ResNO no_E2 = new ResNO("E2", "该出帐机构数据正在同步中", "C", "", "");
        map.put(no_E2.getResno(), no_E2);
        ResNO no_E3 = new ResNO("E3", "日切正在进行中.", "C", "", "");
        map.put(no_E3.getResno(), no_E3);
        ResNO no_E4 = new ResNO("E4", "查询信息不正确", "C", "", "");
        map.put(no_E4.getResno(), no_E4);
        ResNO no_E5 = new ResNO("E5", "产生随机报表错", "C", "", "");
        map.put(no_E5.getResno(), no_E5);
        ResNO no_E6 = new ResNO("E6", "加办号码为空.", "C", "", "");
        map.put(no_E6.getResno(), no_E6);
        ResNO no_E7 = new ResNO("E7", "申请用户名/身份证号码为空.", "C", "", "");
        map.put(no_E7.getResno(), no_E7);
        ResNO no_E8 = new ResNO("E8", "充值金额面值太小", "C", "", "");
        map.put(no_E8.getResno(), no_E8);
        ResNO no_E9 = new ResNO("E9", "充值金额超过最大充值限额", "C", "", "");
        map.put(no_E9.getResno(), no_E9);
        ResNO no_F0 = new ResNO("F0", "该会员号不存在.", "C", "", "");
        map.put(no_F0.getResno(), no_F0);
        ResNO no_F1 = new ResNO("F1", "该会户名已存在.", "C", "", "");
        map.put(no_F1.getResno(), no_F1);
        ResNO no_F2 = new ResNO("F2", "该会员名不存在", "C", "", "");
        map.put(no_F2.getResno(), no_F2);
        ResNO no_F3 = new ResNO("F3", "该用户已被冻结.", "C", "", "");
        map.put(no_F3.getResno(), no_F3);
        ResNO no_F4 = new ResNO("F4", "该号码已加办.", "C", "", "");
        map.put(no_F4.getResno(), no_F4);
        ResNO no_F5 = new ResNO("F5", "该号码未被绑定", "C", "", "");
        map.put(no_F5.getResno(), no_F5);
        ResNO no_F6 = new ResNO("F6", "该机构已存在", "C", "", "");
        map.put(no_F6.getResno(), no_F6);
        ResNO no_F7 = new ResNO("F7", "该机构不存在，不能删除.", "C", "", "");
        map.put(no_F7.getResno(), no_F7);
        ResNO no_F8 = new ResNO("F8", "登陆密码超限", "C", "", "");
        map.put(no_F8.getResno(), no_F8);
        ResNO no_F9 = new ResNO("F9", "该账单正在处理中，请稍候再查询处理结果.", "C", "", "");
        map.put(no_F9.getResno(), no_F9);
        // FF is the only entry from B1 onward whose letter field is E; every other entry in this
        // block passes C.
        ResNO no_FF = new ResNO("FF", "系统错误", "E", "", "");
        map.put(no_FF.getResno(), no_FF);
        // Codes made of a digit then a letter, such as 4A to 4P and 1S, are inserted among the
        // letter codes. Since keys are plain strings, where they sit in the insertion sequence
        // does not matter for lookup.
        ResNO no_4A = new ResNO("4A", "出帐机构返回：该用户编号不存在.", "C", "", "");
        map.put(no_4A.getResno(), no_4A);
        ResNO no_4B = new ResNO("4B", "出帐机构返回：逾期不能收费.", "C", "", "");
        map.put(no_4B.getResno(), no_4B);
        ResNO no_4C = new ResNO("4C", "出帐机构返回：总帐不平.", "C", "", "");
        map.put(no_4C.getResno(), no_4C);
        ResNO no_4D = new ResNO("4D", "出帐机构返回：明细不平.", "C", "", "");
        map.put(no_4D.getResno(), no_4D);
        ResNO no_4E = new ResNO("4E", "出帐机构返回：总帐和明细都不平.", "C", "", "");
        map.put(no_4E.getResno(), no_4E);
        ResNO no_4F = new ResNO("4F", "出帐机构返回：用户已办理代扣，不能再开户.", "C", "", "");
        map.put(no_4F.getResno(), no_4F);
        ResNO no_4G = new ResNO("4G", "出帐机构返回：该用户已销户.", "C", "", "");
        map.put(no_4G.getResno(), no_4G);
        ResNO no_4H = new ResNO("4H", "出帐机构返回：在开户行销户后才能在另一银行开户.", "C", "", "");
        map.put(no_4H.getResno(), no_4H);
        ResNO no_4I = new ResNO("4I", "出帐机构返回：用户正处于划拨状态.", "C", "", "");
        map.put(no_4I.getResno(), no_4I);
        ResNO no_4J = new ResNO("4J", "出帐机构返回：有代扣在途欠费不能做纯预收.", "C", "", "");
        map.put(no_4J.getResno(), no_4J);
        ResNO no_4K = new ResNO("4K", "出帐机构返回：不允许同时对多户进行预收.", "C", "", "");
        map.put(no_4K.getResno(), no_4K);
        ResNO no_4L = new ResNO("4L", "出帐机构返回：数据文件生成失败或数据文件传送失败.", "C", "", "");
        map.put(no_4L.getResno(), no_4L);
        ResNO no_4M = new ResNO("4M", "出帐机构返回：文件名有误或文件不存在.", "C", "", "");
        map.put(no_4M.getResno(), no_4M);
        ResNO no_4N = new ResNO("4N", "出帐机构返回：文件内容有误.", "C", "", "");
        map.put(no_4N.getResno(), no_4N);
        ResNO no_4P = new ResNO("4P", "出帐机构返回：销帐未结束.", "C", "", "");
        map.put(no_4P.getResno(), no_4P);
        ResNO no_1S = new ResNO("1S", "该账单未开帐或已支付（电力联机查询返回）.", "C", "", "");
        map.put(no_1S.getResno(), no_1S);
        ResNO no_G0 = new ResNO("G0", "手机号码校验错误", "C", "", "");
        map.put(no_G0.getResno(), no_G0);
        ResNO no_G1 = new ResNO("G1", "出帐机构返回：该账单不能销帐.", "C", "", "");
        map.put(no_G1.getResno(), no_G1);
        ResNO no_H0 = new ResNO("H0", "批量文件格式错误", "C", "", "");
        map.put(no_H0.getResno(), no_H0);
        ResNO no_H1 = new ResNO("H1", "交易失败。详情请咨询95516", "C", "", "");
        map.put(no_H1.getResno(), no_H1);
        ResNO no_H2 = new ResNO("H2", "交易状态未明，请查询对账结果", "C", "", "");
        map.put(no_H2.getResno(), no_H2);
        ResNO no_H3 = new ResNO("H3", "交易已受理，请稍后查询交易结果", "C", "", "");
        map.put(no_H3.getResno(), no_H3);
        ResNO no_H4 = new ResNO("H4", "验证签名失败", "C", "", "");
        map.put(no_H4.getResno(), no_H4);
        ResNO no_H5 = new ResNO("H5", "绑定关系检查失败", "C", "", "");
        map.put(no_H5.getResno(), no_H5);
        ResNO no_H6 = new ResNO("H6", "输入的密码、有效期或CVN2有误，交易失败", "C", "", "");
        map.put(no_H6.getResno(), no_H6);
        ResNO no_H7 = new ResNO("H7", "银行卡未开通认证支付", "C", "", "");
        map.put(no_H7.getResno(), no_H7);
        // The description contains a literal "{}"; nothing in this class substitutes a value into
        // it, so the record holds the braces exactly as written.
        ResNO no_H8 = new ResNO("H8", "您尚未在{}银行网点柜面或个人网银签约加办银联无卡支付业务，请去柜面或网银开通或拨打95516", "C", "", "");
        map.put(no_H8.getResno(), no_H8);
        ResNO no_H9 = new ResNO("H9", "交易未通过，请尝试使用其他银联卡支付或联系95516", "C", "", "");
        map.put(no_H9.getResno(), no_H9);
        ResNO no_I0 = new ResNO("I0", "银行卡验证信息及身份信息或手机号输入不正确，验证失败", "C", "", "");
        map.put(no_I0.getResno(), no_I0);
        ResNO no_I1 = new ResNO("I1", "已经绑定银行卡，不能重复绑定", "C", "", "");
        map.put(no_I1.getResno(), no_I1);
        ResNO no_I2 = new ResNO("I2", "您的银行卡暂不支持该业务，请向您的银行或95516咨询", "C", "", "");
        map.put(no_I2.getResno(), no_I2);
        ResNO no_I3 = new ResNO("I3", "出账机构返回：该账单不存在", "C", "", "");
        map.put(no_I3.getResno(), no_I3);
        // Returns the freshly built map; as with initData, each call yields an independent map
        // filled with new records.
        return map;
    }
}
