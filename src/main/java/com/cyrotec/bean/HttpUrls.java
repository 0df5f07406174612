/*
 * Builds the server endpoint addresses as static strings when the class is initialised. Almost
 * every one is BASE_URL plus a path, and BASE_URL comes from a system property with a built-in
 * default. Because the concatenation runs only once, during class initialisation, setting the
 * property or reassigning BASE_URL afterwards leaves every derived address pointing at the old
 * base. All fields are public, static and non-final, so any code can overwrite a single address at
 * runtime.
 */
package com.cyrotec.bean;

public class HttpUrls {

	/**
	 * Read once from the system property "cyrotec.base.url"; if the property is absent, the
	 * literal default is used. For the new value to reach the addresses below, the property must
	 * be set before anything first touches HttpUrls.
	 */
	public static String BASE_URL = System.getProperty("cyrotec.base.url", "http://api.example/http"); 
	public static String LOGIN = BASE_URL + "/checkLogin.do";//登陆成功跳转首页 
	public static String QUERYPARK = BASE_URL + "/queryPark.do";//查询当前日期可选景点数量以及对应的可买票数信息

	public static String QUERYTICKET = BASE_URL + "/queryTicket.do";//	根据景点信息查询该景点门票信息,用于显示列表

	public static String ACCOUNTINFO = BASE_URL + "/customerInfo.do";//	根据用户id查询该用户账户信息
	public static String PASSWORD_MODFY = BASE_URL + "/alertPwd.do";// 修改密码
	public static String EMAIL_MODFY = BASE_URL + "/editEmail.do";// 修改邮箱
	public static String BANKCARD_MODFY = BASE_URL + "/editBankCard.do";// 修改银行卡
	public static String AGENT_REGISTER = BASE_URL + "/addCustomer.do";// 新增客户
	public static String PARKLIST = BASE_URL +  "/queryParkList.do";//	查找所有景点，并按照景点id分类
	public static String LOAD_DATA_SERVER = BASE_URL + "/addOrder.do";//下单数据
	public static String AGENT_QUERY = BASE_URL + "/myCustomer.do";//查询我的客户信息
	public static String ORDER_QUERY = BASE_URL + "/orderlist.do";//查询我的订单信息列表
	public static String ORDER_DETAIL = BASE_URL + "/orderdetail.do";//订单详情
	
	/**
	 * Comes from its own property, "cyrotec.photo.url", and does not start from BASE_URL, so
	 * moving the API server leaves photo addresses unchanged.
	 */
	public static String USER_PHOTO  = System.getProperty("cyrotec.photo.url", "http://photo.example/") ;//用户头像地址
	
	public static String USER_PHOTO_CHECK = BASE_URL + "/sendMess.do";//用户发送验证码
	public static String USER_PHOTO_CHECK_OK = BASE_URL + "/editPhone.do";//判定验证码通过
	
	public static String ALL_DATE_INCMOE = BASE_URL + "/profiteveryday.do";//	根据分销商id查询对应的所有景点ID和总收益金额
	
	public static String DAY_INCOME_DETAILE = BASE_URL + "/profitDetail.do";//	按景点和选择的日期查询具体收益
	public static String PAYSUCCESS_TOLOAD = BASE_URL + "/modifyOrderPay.do";//	 支付成功后 ,修改定单状态接口
	public static String AGENT_CONTRACT = BASE_URL + "/applyContract.do";//	 申请合同接口
	public static String ORDER_DEL = BASE_URL + "/orderdel.do";//	 删除订单接口
	/**
	 * This address and the next two end in "?", so callers append a raw query string such as
	 * "a=1&b=2" directly, with no extra separator.
	 */
	public static String LOGIN_FIND_PWD = BASE_URL + "/queryUserByTL.do?";//	登陆界面找回密码
	public static String LOGIN_FIND_MODIFY_PWD = BASE_URL + "/alterPwd.do?";//	登陆界面找回密码 修改密码
	public static String QUERY_CUSTOM_SERVICE = BASE_URL + "/queryParkService.do?";//	 根据景点编号查询客服信息
	/**
	 * Also ends in "?", for the same direct query-string appending.
	 */
	public static String QUERY_AGENT_SALE = BASE_URL + "/checkProfit.do?";//	 赠送蜂币 查询
	public static String ADD_SHOPPINGCAR= BASE_URL +  "/addShoppingCar.do";//	添加购物车
	public static String QUERY_SHOPPINGCAR = BASE_URL +  "/shoppingCarlist.do";//	查询购物车列表
	public static String DELETE_SHOPPINGCAR = BASE_URL +  "/shoppingCardel.do";//		购物车列表删除
	public static String DETAIL_SHOPPINGCAR = BASE_URL +  "/shoppingCardetail.do";//	查询购物车详情
	public static String DETAIL_SHOPPINGCARS = BASE_URL +  "/shoppingCardetails.do";//	查询购物车详情 查询所有景点数据 
	public static String CAR_TO_ORDER = BASE_URL +   "/cartoorder.do";//	购物车下单功能界面 
	public static String MESSAGE_TOASK = BASE_URL + "/noticelist.do";//	获取消息列表
	public static String PAY_FANGTE = BASE_URL + "/fangtecoinPay.do";//	付蜂币
	/**
	 * Posts to addMoreOrders.do, while LOAD_DATA_SERVER posts to addOrder.do; the two are separate
	 * paths on the same base.
	 */
	public static String LOAD_DATAS_SERVER = BASE_URL + "/addMoreOrders.do";//下单数据
	public static String PAY_RESULT_ALIPAY = BASE_URL + "/alipayPAY";//支付宝结果返回
	public static String ORDER_REFUND = BASE_URL + "/orderRefund.do";//退票
	/**
	 * A separate path from ORDER_REFUND, although both carry the same inline label.
	 */
	public static String ORDER_REFUND_SINGLE = BASE_URL + "/orderRefundSingle.do";//退票
	public static String ORDER_RECHANGE_DATE = BASE_URL + "/queryChangeDate.do";//查询可改签日期
	public static String ORDER_RECHANGE = BASE_URL + "/orderchange.do";//改签
	public static String FANGTECOIN_CHARGE = BASE_URL + "/addCDOrder.do";//fangtecoin充值
	public static String FANGTECOIN_QUERY = BASE_URL + "/queryFangtecoin.do";//fangtecoin查询
	public static String MESSAGE_NEW_ITEM = BASE_URL + "/noticenewlist.do";//首页信息列表
	public static String INSERTFEEDBACK = BASE_URL + "/insertFeedback.do";//意见反馈
	/**
	 * Has no label of its own; it sits next to BESPOKEPARK and uses the same base.
	 */
	public static String SHOWBESPOKEPARK = BASE_URL + "/showbespokepark.do";
	public static String BESPOKEPARK = BASE_URL + "/bespokepark.do";//赠送景点
	public static String QUERYPROTOCOL = BASE_URL + "/queryProtocol.do";//查询协议
	
	
	
	
	public static String UPDATEPROTOCOL = BASE_URL + "/updateProtocol.do";//是否同意协议
	
	public static String QUERY_VERSION = BASE_URL + "/queryVersion.do";//检测版更新


}
