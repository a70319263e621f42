/*
 * Connects a Cocos2d-x game to the BDGameSDK account and payment services and to a game server
 * over HTTP, and sends results back to the engine through native methods. Init must run first. It
 * stores the activity that every other method uses and registers the account-switch and session
 * listeners. Login is a chain: RoleLogin starts the SDK login on the UI thread, the game server
 * checks the token, and only then is onBoLoLoginResult called. Recharge is also a chain:
 * doRecharge gets an order id from the server, __pay hands it to the SDK, and onRechargeResult
 * reports the outcome on the GL thread.
 */
package com.dorteno.mobile.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FgInterFace {
	
	public static final String APPID = "YOUR_APP_ID";
	public static final String PUBLICKEY = "";
	
	/**
	 * Set once by Init and read by nearly every method, so any call made before Init works on a
	 * null activity.
	 */
	static Cocos2dxActivity mActivity = null;
	/**
	 * Set true when the SDK login succeeds. RoleLogin reads and clears it, so successive RoleLogin
	 * calls alternate between starting a login and resetting the flag.
	 */
	public static boolean islogined = false;
	/**
	 * Holds the SDK user id from the last successful login or account switch. It is sent to the
	 * login check, reported to the game and set as the payment's CpUid.
	 */
	public static String OpenId = "";
	public static String Token = "";
	public static int Platform = 0;
	private static int mNetWorkStatus = 0;
	private static String mOrderid = "";
	private static int mMoney = 0;
	private static String mGeTuiCid = "";
	private static String PaySdkName = "示例SDK";
	static String GameName = "三国大领主(百度)";
	private static boolean isPay = false;
	/**
	 * Cache for getDeviceId. It stays null until an id is produced, so a failed lookup is retried
	 * on the next call.
	 */
	private static String mDeviceId = null;
    public static String RoleName = "";
    public static String RoleId = "";
    public static String ServerId = "";
    private static String AppId = "";
    static String ChannelId = "";
    private static String UserId = "";
    static String ImeI = "";
    static String OrderUrl="http://game.example:8682/sg/creareorder";  //支付下单地址
    private static String PayCallbackUrl="http://game.example:8682/bduc/bdorder";
    static String LoginCheckUrl="http://game.example:8682/bduc/bdlogin";  //登录验证地址  
    
    
    /**
     * Only the first call takes effect: later calls keep the original activity and do not register
     * the listeners a second time.
     */
    public static void Init(Cocos2dxActivity activity)
    {
    	if(null == mActivity)
        {
            mActivity = activity;
            SelectPicture.Init(mActivity);
            setSuspendWindowChangeAccountListener();
            setSessionInvalidListener();
        } 
    }
    /**
     * The empty check runs before zoneId is built, so an empty serverid becomes zone "1", and
     * "S12" becomes "12" once the S is removed.
     */
    public static void createRoleInfo(int uid,String name,int viplevel,String aliance,String serverid,int TotalPay,int TotalConsNum,int yue,int createtime,String servername)
    {
        JSONObject roleInfo = new JSONObject();
        try {
        	if(serverid.equals(""))
        		serverid = "1";
			roleInfo.put("roleId", "" + uid);
			roleInfo.put("roleName",  "" +name);
            roleInfo.put("roleLevel", "1");
            roleInfo.put("zoneId", serverid.replace("S", ""));
            roleInfo.put("zoneName", servername);
            roleInfo.put("balance", yue);
            roleInfo.put("vip", "" + viplevel);
            roleInfo.put("partyName", aliance);
            roleInfo.put("roleCTime", "" + createtime);
            roleInfo.put("roleLevelMTime", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}           
    }
    /**
     * The fields are stored exactly as passed, so ServerId keeps an empty string when one is
     * given.
     */
    public static void setRoleInfo(int uid,String name,int viplevel,String aliance,String serverid,int TotalPay,int TotalConsNum,int yue,int createtime,String servername)
    {  	
    	RoleId = ""+uid;
    	RoleName = name;
    	ServerId = serverid;
    	if(serverid.equals(""))
    		serverid = "1";
    }
    /**
     * Uses the same field layout as createRoleInfo, but with fixed values for balance, vip, party
     * name and creation time.
     */
    public static void SelectServerInfo(int uid,String name,String serverid,String servername)
    {
        JSONObject roleInfo = new JSONObject();
        try {
        	if(serverid.equals(""))
        		serverid = "1";
			roleInfo.put("roleId", "" + uid);
			roleInfo.put("roleName",  "" +name);
            roleInfo.put("roleLevel", "1");
            roleInfo.put("zoneId", serverid.replace("S", ""));
            roleInfo.put("zoneName", servername);
            roleInfo.put("balance", 0);
            roleInfo.put("vip", "1");
            roleInfo.put("partyName", "无帮派");
            roleInfo.put("roleCTime", "0");
            roleInfo.put("roleLevelMTime", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}           
      
    }
    
    /**
     * Result code -20 is ignored. Code 0 refreshes OpenId before notifying the game. Any other
     * code sends the same onSwitchAccount(0) and leaves OpenId unchanged.
     */
    private static void setSuspendWindowChangeAccountListener() {
        BDGameSDK.setSuspendWindowChangeAccountListener(mActivity, new IResponse<Void>(){
                public void onResponse(int resultCode, String resultDesc,Void extraData) {
                    switch (resultCode) {
                    case -20 :
                        break;
                    case 0 :
                    	OpenId = BDGameSDK.getLoginUid();
                    	mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onSwitchAccount(0);
								
							}
                    	});
                        break;
                    case -21 :
                    default:
                    	mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onSwitchAccount(0);
								
							}
                    	});
                        break;
                    }
                }
            });
    }    
    /**
     * Only result code 0 is acted on, and it reaches the game through the same onSwitchAccount(0)
     * call as an account switch.
     */
    private static void setSessionInvalidListener() {
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if (resultCode == 0) {
                	mActivity.runOnGLThread(new Runnable() {

						public void run() {
							onSwitchAccount(0);
							
						}
                	});
            
                }
            }
        });
    }

	
	/**
	 * Each failure path reports an empty id and status -1 through onBoLoLoginResult on the GL
	 * thread. Success reports OpenId and the whitelist value.
	 */
	private static void GameLogin() {
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				BDGameSDK.login(mActivity, new IResponse<Void>() {
	                public void onResponse(int resultCode, String resultDesc, Void extraData) {
	                    Log.d("login","this resultCode is "+resultCode);
	                    switch(resultCode) {
	                    case -21:
	                    default:
	                    	 mActivity.runOnGLThread(new Runnable() {

									public void run() {
										onBoLoLoginResult("",-1,"");
										
									}
	                         });
	                    	 
	                         break;
	                    case -20:
							mActivity.runOnGLThread(new Runnable() {
								public void run() {
									onBoLoLoginResult("",-1,"");
								}
							});
	                        break;
	                    case 0:
	                        
	                        // The flag is set as soon as the SDK reports success, before the
	                        // server check, so it stays true even if that check later fails.
	                        islogined = true;
	                   	 	// The authenticate-state result is only logged; the server check runs
	                   	 	// whatever value comes back.
	                   	 	BDGameSDK.queryLoginUserAuthenticateState(
	                   			mActivity.getApplicationContext(), new IResponse<Integer>() {
	                   	        public void onResponse(int resultCode,String resultDesc,Integer extraData) {
	                   	        Log.i("queryLoginUserAuthenticateState", "resultCode" + resultCode + "==" + extraData);
	                        	 Log.i("login","login sucess");
	                        	 OpenId = BDGameSDK.getLoginUid();
	                        	 Token = BDGameSDK.getLoginAccessToken();
	                        	 
	                        	 // A new client is created for each login, and its timeout of
	                        	 // 10000 ms applies to the check request.
	                        	 AsyncHttpClient mHttpClient = new AsyncHttpClient();
	             				//请求时间
	             				mHttpClient.setTimeout(10000);
	             				RequestParams params = new RequestParams();
	             				// getIMEI returns the cached device id, which can be a generated
	             				// id rather than a hardware IMEI.
	             				ImeI = FgInterFace.getIMEI(mActivity);
	             				params.put("imei", ImeI);
	             				params.put("userid", OpenId);//平台ID
	             				params.put("channelid",ChannelId);
	             				params.put("token",Token);
	             				params.put("platform", 0);
	             				mHttpClient.post(mActivity, LoginCheckUrl, params,  new TextHttpResponseHandler() {
	             			
	             					// These are handler fields so the Runnable posted from
	             					// onSuccess can read them. The defaults mean failed and not
	             					// whitelisted.
	             					int status = -1;
	             					int iswhite = 0;
	             				
	             					public void onFailure(int statusCode, Header[] headers,
	             							String responseString, Throwable throwable) {
	             										
	             						mActivity.runOnGLThread(new Runnable() {

	             								public void run() {
	             									onBoLoLoginResult("",-1,"");
	             									
	             								}
	             	                      });
	             					}
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String res) {
										try {
											JSONObject ResObject = new JSONObject(res);
											status = ResObject.getInt("status");
											
											// If "iswhite" is missing, getInt throws and the catch
											// resets status to -1, so a reply with status 0 but no
											// iswhite still fails the login.
											iswhite = ResObject.getInt("iswhite");
										} catch (JSONException e) {
											e.printStackTrace();
											status = -1;
											iswhite = 0;
										}
										// Only status 0 passes the check: a refusal or an unreadable answer fails the login.
										if (status != 0) {
											// Reuses the failure path, so the game sees a refusal
											// the same way as a network error: an empty id and
											// status -1.
											onFailure(statusCode, headers, res, null);
											return;
										}
										// The float view is shown only after the server accepts
										// the token.
										BDGameSDK.showFloatView(mActivity);
										mActivity.runOnGLThread(new Runnable() {

												public void run() {
													// iswhite goes to the game as a string; for example,
													// 1 becomes "1".
													onBoLoLoginResult(OpenId,0,""+iswhite);
													
												}
							                        });
									}  
						        });
	                        }
	                        });
	                    	break;
	                }
	                }
	            });
			}		
		});
		
	}
    /**
     * Returns 1 without contacting anything; the login itself is started through RoleLogin.
     */
    public static int doLogin(String serverid, String platform)
    {
		return 1;
    }
    
    /**
     * When islogined is false, this starts GameLogin. When it is true, it only clears the flag, so
     * the next call logs in again. Either way it returns 1 before any login finishes.
     */
    public static int RoleLogin()
    {
    	if(!islogined)		
    		GameLogin();
    	else
    		islogined = false;
    	return 1;
    }

	/**
	 * Converts whole units to cents: paymoney 6 gives 600. extInfo carries the server order id;
	 * for example, "A1" gives {'localoid':'A1'}.
	 */
	static void __pay(final String localoid, int paymoney, String name)
	{
		int price = paymoney * 100;
		String extInfo = "{'localoid':'" + localoid + "'}";
		PayOrderInfo payOrderInfo = new PayOrderInfo ();
		payOrderInfo.setCooperatorOrderSerial(localoid);
		payOrderInfo.setProductName(name);
		payOrderInfo.setTotalPriceCent(price);
		payOrderInfo.setRatio(1);
		payOrderInfo.setExtInfo(extInfo);
		payOrderInfo.setCpUid(OpenId);   
		BDGameSDK.pay(mActivity, payOrderInfo, null, new IResponse<PayOrderInfo>() {
	        	
	        	public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
	        		// Only result code 0 is reported as success. The codes -30, -31, -32 and any
	        		// other code all send status -1 with the same order id.
	        		switch(resultCode) {
	        		case -32:
	        			mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onRechargeResult(localoid,-1);
								
							}
	                      });
	        			break;
	        		case -31:
	        			mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onRechargeResult(localoid,-1);
								
							}
	                      });
	        			break;
	        		case -30:
	        			
	        			mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onRechargeResult(localoid,-1);
								
							}
	                      });
	        			break;
	        		case 0:
	        			mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onRechargeResult(localoid,0);
								
							}
	                      });
	        			break;
	        		default:
	        			
	        			mActivity.runOnGLThread(new Runnable() {

							public void run() {
								onRechargeResult(localoid,-1);
								
							}
	                      });
	        			break;
	        		}
	        		
	        	}
		});
	}
    
	/**
	 * Returns 1 at once, while the order request and the payment run asynchronously. paymoney is
	 * not sent to the server; it only sets the SDK price. The outcome later reaches the game
	 * through onRechargeResult, keyed by the order id the server returned.
	 */
	public static int doRecharge(final int paytype, final int paymoney, final int userid, final int giftid, final String serverid, final String type, final String name)
	{
		//玩家点击充值，先向我们服务器下单，我们服务器下单后，将订单返回给游戏
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				AsyncHttpClient mHttpClient = new AsyncHttpClient();
				//请求时间
				mHttpClient.setTimeout(10000);
				RequestParams params = new RequestParams();
				params.put("uid", ""+userid);	//玩家id
				params.put("serverid", serverid);	//服务器id
				params.put("device", "0");
				params.put("giftid", ""+giftid);	//购买礼包物品的id
				params.put("type", type);	//购买物品类型
				params.put("paytype", ""+paytype);	//充值类型
				params.put("platform", GameName);	//平台名称
				mHttpClient.post(mActivity, OrderUrl, params,  new TextHttpResponseHandler() {
			
					int status = 0;
					String localoid = "";
					// A failed order request returns here without calling __pay or
					// onRechargeResult.
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
										
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String res) {

						try {
							JSONObject ResObject = new JSONObject(res);
							status = ResObject.getInt("errno"); //0:成功
							// A non-zero errno, or a body that is not valid JSON, also ends
							// without a payment or a result callback.
							if(status == 0)
							{  
								localoid = ResObject.getString("orderid");
								__pay(localoid, paymoney, name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
		        });
			}		
		});
		

		
		return 1;
	}
	
	public static int OpenNetWorkStatusListener()
	{
		return 0;
	}
	
	public static void unregisterReceiver()
	{
	}
	/**
	 * Stores the value it is given; it does not check the device's connectivity.
	 */
	public static void UpdateNetWorkStatus(int status)
	{
		mNetWorkStatus = status;
	}

	/**
	 * If mActivity is not yet set, the resulting exception is caught and an empty string is
	 * returned.
	 */
	public static String GetPackInfo()
	{
		String ret = "";
	    try {
	    	ret = mActivity.getPackageName();
	    }
	    catch(Exception e)
	    {
	    	Log.e("game get pack info error:", e.toString());
	    }
	    return ret;
	}
	/**
	 * Returns 1 only when there is an active network that reports itself available. It returns 0
	 * otherwise, including when no network is active.
	 */
	public static int getNetWorkStatus()
	{  

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        NetworkInfo active = cm.getActiveNetworkInfo();
        boolean con = active != null && active.isAvailable();

		if(con)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Returns 0 right away, before the user chooses. Item 0 opens picture selection, the other
	 * item takes a photo, and cancel closes the dialog with no further call.
	 */
	public static int SelectPic(final String uid, final String url, final String serverid)
	{
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				new AlertDialog.Builder(mActivity).setTitle("上传头像:").setItems(new String[] {"相册", "拍照"}, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
	                    if (which == 0)
	                        SelectPicture.ShowSelectPic(uid, url, serverid);
	                    else {
	                        SelectPicture.TakePhotos(uid, url, serverid);
	                    }
	                }
	            }).setNegativeButton("取消", null).show();
			}
		});
		return 0;
	}
	
	public static int GeTuiPushStatus(int status)
	{
		return 0;
	}
	
	/**
	 * param is a comma-separated list whose layout depends on tp. A list that is too short throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric number field throws NumberFormatException;
	 * neither is caught here.
	 */
	public static int SetTalkingData(int uid,int tp, String param)
	{
	    String[] sourceStrArray = param.split(",");
		
	    // Types 1 and 6 need at least 11 fields, and index 7 is skipped. For example,
	    // "p1,Hero,S2,Guild,3,100,50,x,800,0,Main" gives vip 3, gold 800 and server name "Main".
	    if(tp == 1 || tp == 6)
	    {
			String pid = sourceStrArray[0];
			String name =  sourceStrArray[1];//角色名 
			String serverid = sourceStrArray[2];
			String aliance = sourceStrArray[3];//角色公会
			int viplevel = Integer.parseInt(sourceStrArray[4]);//VIP等级 
			int totalpay = Integer.parseInt(sourceStrArray[5]);
			int totalcons= Integer.parseInt(sourceStrArray[6]);
		    int gold = Integer.parseInt(sourceStrArray[8]);
		    int createtime = Integer.parseInt(sourceStrArray[9]);
		    String servername = sourceStrArray[10];
		    // Type 1 also calls initTalkingData and builds the role info. Type 6 only stores the
		    // role fields through setRoleInfo.
		    if(tp == 1)
		      {
			        initTalkingData(pid, name, serverid);	
			    	 //设置游戏角色信息 
					createRoleInfo(uid,name,viplevel,aliance,serverid,totalpay,totalcons,gold,createtime,servername);
		      }
				else {
					setRoleInfo(uid,name,viplevel,aliance,serverid,totalpay,totalcons,gold,createtime,servername);
				}

  
          }
    else if(tp == 2)
    {
    	// For example, "m5,2" calls setTalkingDataTask("m5", 2).
    	int ty = Integer.parseInt(sourceStrArray[1]);
		setTalkingDataTask(sourceStrArray[0],ty);
    }
    else if(tp == 3)
    {
		// For example, "sword,2,15.5" gives item "sword", count 2 and price 15.5.
		int itemNumber = Integer.parseInt(sourceStrArray[1]);
		double priceInVirtualCurrency = Double.parseDouble(sourceStrArray[2]);
		onTalkingDataUse(sourceStrArray[0], itemNumber, priceInVirtualCurrency);
    }
 else if(tp == 4)
  		{
   
  		// The first field is the amount and the second is the reason: "30,login" gives 30.0 and
  		// "login".
  		double virtualCurrencyAmount = Double.parseDouble(sourceStrArray[0]);//monney
  		
  		onTalkingDataReward(virtualCurrencyAmount,sourceStrArray[1]);

	}
	else if(tp == 5)
	{
		// Type 5 takes name, server id and server name in that order. Any tp not handled above
		// does nothing and still returns 0.
		String name = sourceStrArray[0];
		String serverid = sourceStrArray[1];
		String servername = sourceStrArray[2];
		SelectServerInfo(uid,name,serverid,servername);
	}
	  return 0;
	}
	/**
	 * This and the tracking hooks below only return 0; SetTalkingData's results depend on nothing
	 * they do.
	 */
	public static int initTalkingData(String accountId, String accountName, String gameServer)
	{
		return 0;
	}
	public static int setTalkingDataTask(String missionId,int ty)
	{
		return 0;
	}
	public static int onTalkingDataUse(String itemName,int itemNumber, double priceInVirtualCurrency)
	{
		return 0;
	}
	public static int onTalkingDataReward(double virtualCurrencyAmount,String reason)
	{
		return 0;
	}
	
	/**
	 * Uses the same test as getNetWorkStatus: 0 for no active network or an unavailable one, 1
	 * otherwise.
	 */
	public static int getNetStatus()
	{
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo == null || !netinfo.isAvailable())
		{
			return 0;
		}
		return 1;
	}
	
	/**
	 * The context argument is not used; the id always comes from mActivity through getDeviceId.
	 */
	public static String getIMEI(Context context)
    {        
            return getDeviceId(mActivity);
    }
    
    @SuppressLint({ "InlinedApi", "ShowToast" })
	private static String getSerial(Activity activity)
    {
                    // Build.SERIAL is used only above API level FROYO and only when it differs
                    // from both excluded values.
                    String serial = null;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.SERIAL.compareTo("9774d56d682e549c") != 0 && Build.SERIAL.compareTo("unknown") != 0)
                    {
                            serial = Build.SERIAL;
                    }

                    // Otherwise the id stored at the path Utils.getFileSavePath gives for
                    // "bolo_fg_uinfo" is reused, so it stays the same across launches.
                    if (serial == null || serial.length() == 0)
                    {
                            String fp = Utils.getFileSavePath(activity, "bolo_fg_uinfo", false);
                            File file = new File(fp);
                            String id = null;
                            if (file.exists())
                                    id = Utils.getFileText(fp, "utf-8");
                            if (id == null || id.length() == 0)
                            {
                            		Toast.makeText(activity, "重新生成deviceid", Toast.LENGTH_SHORT);
                                    // A new id is "[fake]" followed by Utils.MD5Hexdigest of a
                                    // random UUID string. It is written to the file so later
                                    // launches read the same value, and if the write fails the id
                                    // is still returned for this run.
                                    id = "[fake]" + Utils.MD5Hexdigest(UUID.randomUUID().toString());
                                    try
                                    {
                                            FileOutputStream fos = new FileOutputStream(file);
                                            fos.write(id.getBytes());
                                            fos.close();
                                    }
                                    catch (Exception e)
                                    {
                                    		Toast.makeText(activity, "无法存储设备信息", Toast.LENGTH_SHORT);
                                    }
                            }
                            serial = id;
                    }
                    return serial;
    }
    
    @SuppressLint("ShowToast")
	public static String getDeviceId(Activity activity)
    {
                    // The id is computed once and then cached. A null activity returns the current
                    // cache, null the first time, without computing anything.
                    if (mDeviceId == null && activity != null)
                    {
                            try
                            {
                                    mDeviceId = getSerial(activity);
                            }
                            catch (Exception e)
                            {
                                    e.printStackTrace();
                                    // Leaves the cache empty so the next call tries again.
                                    mDeviceId = null;
                            }
                    }
                    return mDeviceId;
    }
    
    /**
     * Returns 0 and does nothing else.
     */
    public static int QuestionFeedback()
    {
    	return 0;
    }
	/**
	 * These are implemented in the engine's native code. This class calls the login, recharge and
	 * account-switch callbacks only from Runnables posted with runOnGLThread.
	 */
	public native static void onBoLoLoginResult(String openid, int status, String whiteinfo);
	public native static void onRechargeResult(String orderid, int status);
	public native static void onSelectPicResult(String uid);
	public native static void onSwitchAccount(int flag);
	public native static void onUpdateNetWorkStatus(int status);
}
