package com.ixmevia.sdk.platform;

import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * 平台回调接口
 * 在初始化中将参数设置为all even 不可为null
 */
public interface SodaInitListener {
	/**
	 *
	 * @param code
	 * 		100 初始化成功
	 * 		200 初始化失败，详见响应状态码
	 *
	 * @response responseCode
	 * 		10000 성공
	 * 		10001 실패
	 * 		10002 미구매
	 * 		10003 응답받기 실패
	 * 		10004 공백
	 * 		10005 GUI게임 여부 맞지 않음
	 * 		30001 gameId가 유효하지 않음
	 */
	public void onInitResult(int state, String code);

	/**
	 * 登录结果回调
	 *
	 * @param sServer
	 *          服务器信息
	 * */
	void OnLoginResult(SServer sServer);

	/**
	 *
	 * @param code
	 * 		200 성공
	 * 		202 실패
	 *
	 */
	public void onSDKLoginResult(String code);

	/**
	 *
	 * @param code
	 * 		100 结算成功
	 * 		200 结算失败
	 * 		300 支付取消
	 *
	 */
	public void onAntiResult(String code);

	/**
	 * 回调
	 *
	 * @param sToken
	 *          成员：token
	 * */
	public void onAuthResult(int state, SToken sToken);


	/***
	 * 用户功能回调
	 * @param state
	 *          状态： MSG_INIT_SUCCES,MSG_INIT_FAIL,
	 * */
	void onResult(int state,String msg);




	/**
	 * 退出
	 */
	public void onLogout();

	/**
	 * 切换账号
	 * */
	public void onSwitchAccount(SToken sToken);

	/**
	 * 多面支付回调
	 *
	 * @param code状态 : MSG_PAY_FAIL , MSG_PAY_SUCCESS , MSG_PAY_LOCKED ,
	 *               MSG_PAY_TIME_OUT, MSG_PAY_CANCELLED_BY_USER,
	 *               MSG_PAY_UNKNOWN ,MSG_LOGIN_USER_FACTION_CANCEL
	 * */
	void onPayResult(int code,String msg);

	/**
	 * 单面支付
	 * */
	void onSinglePayResult(int state, SodaOrder result);


	/**
	 * 名额查询回调
	 * */
	void onProductQueryResult(List<ProductQueryResult> results);

	/***
	 * SDK析构时调用，当系统资源不足被回收时或者App被使用者强行杀死时，会触发onDestroy方法，可能出现资源被回收的情况
	 * 推荐在应用中添加如下代码：
	 * android.os.Process.killProcess(android.os.Process.myPid());
	 * android.os.Process.myPid就是系统调用getpid所得的进程号，
	 * 这样虽然无法保证Java程序的所有资源正常释放，也能释放掉大部分程序中的资源，避免程序无响应程度过快。
	 */

	public void onDestroy();
}
