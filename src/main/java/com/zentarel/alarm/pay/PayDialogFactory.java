/*
 * Runs a purchase flow as a chain of dialogs: an entry dialog, login, registration, password
 * reset, a device-limit error, an unsupported notice and a success notice. Each dialog is inflated
 * from a layout, and one shared click listener routes its taps by view id. The constructor starts
 * the payment SDK with this object as its init and order listener. Login and registration go
 * through Bmob user calls, and a login also records this device per username and counts the
 * devices. Paid orders from the SDK mark the current user as paid and post message 3 so the
 * success dialog is shown on the handler's thread.
 */
package com.zentarel.alarm.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.InsertListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.zentarel.alarm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.UmiPaymentInfo;
import net.quavavel.android.QuavavelOrderInfo;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.OrderReceiverListener;
import net.quavavel.android.interfaces.PayProcessListener;

public class PayDialogFactory implements
		InitCallbackListener, OrderReceiverListener {
	/**
	 * Used for building dialogs, toasts, system services, Bmob calls and the paid broadcast.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Each dialog field holds the most recent instance built by its show method; the click
	 * listener dismisses through these fields, so a dialog must have been shown before its button
	 * can be tapped.
	 */
	private Dialog firstpaydialog;
	private Dialog logoindialog;
	private Dialog registerdialog;
	private Dialog paysucceeddialog;
	private Dialog findpassdialog;
	private Dialog usererrordialog;
	private Dialog nosupportdialog;
	/**
	 * These input fields are assigned only when their dialog is inflated, and are later read by
	 * the click listener and the handler.
	 */
	private EditText logoinname;
	private EditText logoinpassword;
	private EditText regisiternametext;
	private EditText regisiterpasstext;
	private EditText regisitersecondpasstext;
	private EditText findpassedittext;
	/**
	 * Bound to the looper of the thread that builds the factory. Codes 0, 1 and 2 focus the first
	 * field of the login, register and reset dialogs; code 3 shows the success dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				logoinname.requestFocus();
				final InputMethodManager imm = (InputMethodManager) logoinname
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so if the keyboard is already up this
				// call hides it instead.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (msg.what == 1) {
				regisiternametext.requestFocus();
				final InputMethodManager imm = (InputMethodManager) regisiternametext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (msg.what == 2) {
				findpassedittext.requestFocus();
				final InputMethodManager imm = (InputMethodManager) findpassedittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}else if(msg.what==3)
			{
				// Code 3 comes from onReceiveOrders, which routes through here so the dialog is
				// built on the handler's thread.
				showpaysucceeddialog();
			}
		}
	};

	public PayDialogFactory(Context context) {
		this.mContext = context;
		// The inflater is fetched before anything else because every show method inflates through
		// it.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initpay();
		initPayProcessListener();
	}

	private void initPayProcessListener() {
		// Status 1 toasts that the recharge is complete and the result should be awaited, status 2
		// toasts a cancellation, and every other status is ignored.
		QuavaVelSDKManager.setPayProcessListener(new PayProcessListener() {
			@Override
			public void OnPayProcess(int status) {
				switch (status) {
				case 1:
					Toast.makeText(mContext.getApplicationContext(),
							"充值完成！请耐心等候充值结果", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext.getApplicationContext(), "取消充值！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	private void initpay() {
		GameParamInfo gameParamInfo = new GameParamInfo();
		gameParamInfo.setAppId("YOUR_APP_ID");
		gameParamInfo.setAppSecret("YOUR_APP_SECRET");
		gameParamInfo.setSDKCallBack(true);
		// Passing this twice registers the factory both for the init result and for the order
		// callbacks handled in onReceiveOrders.
		QuavaVelSDKManager.initSDK(mContext,
				gameParamInfo, this, this);
	}

	/**
	 * Shows the unsupported notice; its button is handled by the nosupportbtn case. Any exception
	 * is swallowed, so a failed inflation simply shows nothing.
	 */
	public void shownotsupportdialog() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout nosupportlayout = (LinearLayout) inflater.inflate(
					R.layout.pay_nosupport_dialog_layout, null);

			b.setView(nosupportlayout);
			nosupportdialog = b.create();
			// requestFeature has to run before show() creates the window content, which is why it
			// comes first here and in every other dialog.
			nosupportdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			nosupportdialog.show();

			nosupportdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
			Button nosupportbtn = ((Button) nosupportlayout
					.findViewById(R.id.nosupportbtn));
			nosupportbtn.setOnClickListener(new MyDialogClickListenr());

		} catch (Exception e) {

		}
	}

	/**
	 * The underlined link leads users without a session to login and the buy button leads them to
	 * registration; a user who already has a Bmob session goes straight to the payment view from
	 * either one.
	 */
	public void showpayfirstdialog() {
		try {
			final AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout paylayout = (LinearLayout) inflater.inflate(
					R.layout.paydialoglayout, null);

			b.setView(paylayout);
			firstpaydialog = b.create();
			firstpaydialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			firstpaydialog.show();

			firstpaydialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
			TextView buyedtext = ((TextView) paylayout
					.findViewById(R.id.buyentextview));
			Button buybtn = ((Button) paylayout.findViewById(R.id.buybtn));

			buyedtext.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			buyedtext.setOnClickListener(new MyDialogClickListenr());
			buybtn.setOnClickListener(new MyDialogClickListenr());

		} catch (Exception e) {

		}
	}

	/**
	 * Keeps the name and password fields for the paylogoinbtn case, then posts code 0 after 500 ms
	 * so the focus request runs once the dialog window exists.
	 */
	private void gotologoindialog() {
		try {
			final AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout logoinlayout = (LinearLayout) inflater.inflate(
					R.layout.pay_logoin_dialog_layout, null);

			b.setView(logoinlayout);
			logoindialog = b.create();
			logoindialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			logoindialog.show();

			logoindialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			TextView forgetpasswordtext = ((TextView) logoinlayout
					.findViewById(R.id.pay_forget_password_text));
			Button gotoregisterbtn = ((Button) logoinlayout
					.findViewById(R.id.gotoregistertbtn));
			Button logoinbtm = ((Button) logoinlayout
					.findViewById(R.id.paylogoinbtn));
			logoinname = ((EditText) logoinlayout
					.findViewById(R.id.logoinusenameedittext));
			logoinpassword = ((EditText) logoinlayout
					.findViewById(R.id.logoinpasswordedittext));

			forgetpasswordtext
					.getPaint()
					.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			gotoregisterbtn.setOnClickListener(new MyDialogClickListenr());
			forgetpasswordtext.setOnClickListener(new MyDialogClickListenr());
			logoinbtm.setOnClickListener(new MyDialogClickListenr());
			Message message = new Message();
			message.what = 0;
			handler.sendMessageDelayed(message, 500);
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as login; the three fields are read by the pay_regisiter_btn case, and code 1
	 * focuses the name field.
	 */
	private void gotoregisterdialog() {
		try {
			final AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout regisiterlayout = (LinearLayout) inflater.inflate(
					R.layout.pay_redister_dialog_layout, null);

			b.setView(regisiterlayout);
			registerdialog = b.create();
			registerdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			registerdialog.show();

			registerdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			Button regisiterbtn = ((Button) regisiterlayout
					.findViewById(R.id.pay_regisiter_btn));
			regisiternametext = ((EditText) regisiterlayout
					.findViewById(R.id.regisiterusernameeditext));
			regisiterpasstext = ((EditText) regisiterlayout
					.findViewById(R.id.regisiterpasswordtext));
			regisitersecondpasstext = ((EditText) regisiterlayout
					.findViewById(R.id.regisitersecondpasswordtext));

			regisiterbtn.setOnClickListener(new MyDialogClickListenr());
			Message message = new Message();
			message.what = 1;
			handler.sendMessageDelayed(message, 500);
		} catch (Exception e) {
		}
	}

	/**
	 * Shown when a login pushes the user's device count above 5.
	 */
	private void showusererroedialog() {
		try {
			final AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout usererrorlayout = (LinearLayout) inflater.inflate(
					R.layout.pay_usererror_dialog_layout, null);

			b.setView(usererrorlayout);
			usererrordialog = b.create();
			usererrordialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			usererrordialog.show();

			usererrordialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			Button usererrorbtn = ((Button) usererrorlayout
					.findViewById(R.id.usererrorbtn));

			usererrorbtn.setOnClickListener(new MyDialogClickListenr());

		} catch (Exception e) {

		}

	}

	/**
	 * Besides the dialog, this broadcasts the paydone action so other components can refresh; it
	 * is reached from handler code 3 and from a login by a paid user.
	 */
	public void showpaysucceeddialog() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			LinearLayout paysuccesslayout = (LinearLayout) inflater.inflate(
					R.layout.pay_success_dialog_layout, null);

			b.setView(paysuccesslayout);
			paysucceeddialog = b.create();
			paysucceeddialog.getWindow()
					.requestFeature(Window.FEATURE_NO_TITLE);
			paysucceeddialog.show();

			paysucceeddialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
			Button paysucceedbtn = ((Button) paysuccesslayout
					.findViewById(R.id.paysuccessbtn));
			paysucceedbtn.setOnClickListener(new MyDialogClickListenr());
			Intent refreshintent=new Intent("com.zentarel.alarm.paydone");
			mContext.sendBroadcast(refreshintent);
		} catch (Exception e) {

		}

	}

	/**
	 * The email field is read by the findpassdonebtn case, and code 2 focuses it after 500 ms.
	 */
	private void getpassworddialog() {
		try {
			final AlertDialog.Builder b = new AlertDialog.Builder(
					mContext);
			LinearLayout findpasslayout = (LinearLayout) inflater.inflate(
					R.layout.pay_dindpassword_dialog_layout, null);

			b.setView(findpasslayout);
			findpassdialog = b.create();
			findpassdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			findpassdialog.show();

			findpassdialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

			findpassedittext = ((EditText) findpasslayout
					.findViewById(R.id.findpasswordedittext));

			Button findpassbtn = ((Button) findpasslayout
					.findViewById(R.id.findpassdonebtn));

			findpassbtn.setOnClickListener(new MyDialogClickListenr());

			Message message = new Message();
			message.what = 2;
			handler.sendMessageDelayed(message, 500);

		} catch (Exception e) {

		}
	}

	// 打开充值页面
	private void gotopay() {
		UmiPaymentInfo paymentInfo = new UmiPaymentInfo();
		// Service type 1, amount 6 and the product description are passed as they are to the SDK,
		// which shows its own payment view.
		paymentInfo.setServiceType(1);
		paymentInfo.setPayMoney(6);
		paymentInfo.setDesc("闹钟one高级版");
		Calendar calendar = Calendar.getInstance();
		// The trade number is the current epoch time in milliseconds as a string, so two calls
		// within the same millisecond get the same number.
		String values = String.valueOf(calendar.getTimeInMillis());
		paymentInfo.setTradeno(values);
		paymentInfo.setCustomInfo("闹钟one高级版");
		QuavaVelSDKManager.showPayView(mContext, paymentInfo);
	}

	/**
	 * The init result code and message are ignored.
	 */
	@Override
	public void onInitCallback(int code, String msg) {

	}

	// 邮箱正则
	public boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		// Because the pattern is anchored at both ends, find() succeeds only when the whole string
		// matches.
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	/**
	 * Each case dismisses through a dialog field, which relies on that dialog having been built
	 * first.
	 */
	private class MyDialogClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buyentextview:
				firstpaydialog.dismiss();
				User currentUser = BmobUser.getCurrentUser(mContext,
						User.class);
				// A non-null current user means a Bmob session is cached, so payment opens without
				// asking for a login.
				if (currentUser != null) {
					gotopay();
				} else {
					gotologoindialog();
				}
				break;
			case R.id.buybtn:
				firstpaydialog.dismiss();
				User currentUser2 = BmobUser.getCurrentUser(mContext,
						User.class);
				if (currentUser2 != null) {
					gotopay();
				} else {
					gotoregisterdialog();
				}
				break;
			case R.id.gotoregistertbtn:
				logoindialog.dismiss();
				gotoregisterdialog();
				break;
			case R.id.pay_forget_password_text:
				logoindialog.dismiss();
				getpassworddialog();
				break;
			// The email format is checked before emptiness, so an empty name gets the format
			// toast, and the emptiness check only ever catches an empty password.
			case R.id.paylogoinbtn:
				final String nametext = logoinname.getText()
						.toString();
				String passwordtext = logoinpassword.getText().toString();
				if (!emailFormat(logoinname.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入正确的邮箱格式", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (nametext.equals("") || passwordtext.equals("")) {
						Toast.makeText(mContext, "请输入用户名或密码",
								Toast.LENGTH_SHORT).show();
					} else {
						User user = new User();
						user.setUsername(nametext);
						user.setPassword(passwordtext);
						user.login(mContext,
								new InsertListener() {
									@Override
									public void onSuccess() {
										// After a login succeeds, every ImeiData row for this
										// username is fetched so the device can be compared
										// against them.
										BmobQuery<ImeiData> bmobQuery = new BmobQuery<ImeiData>();
										bmobQuery.addWhereEqualTo("UserName", nametext);
										bmobQuery.findObjects(mContext,
												new FindListener<ImeiData>() {
													@Override
													public void onError(
															int arg0, String arg1) {
													}
													@Override
													public void onSuccess(
															List<ImeiData> arg0) {
														
														   TelephonyManager tm = (TelephonyManager) mContext
														                .getSystemService("phone");  //设备Imei号
														            // When no device id is available, the current time
														            // in RFC 2445 form (yyyyMMdd'T'HHmmss) is used
														            // instead, so such a device looks new on every login
														            // in a different second.
														            String imei = tm.getDeviceId();
														            
														            if(imei==null||imei.equals(""))
														            {
														            	Time time=new Time();
														            	time.setToNow();
														            	imei=time.format2445();
														            }
														            
														           boolean isimeiused=false;
														           // This is a linear scan for an exact id match; it
														           // stops at the first hit.
														           for(int i=0,length=arg0.size();i<length;i++)
														           {
														        	    if(arg0.get(i).getUserImei().equals(imei))
														        	    {
														        	    	isimeiused=true;
														        	    	break;
														        	    }
														           }	
														           if(!isimeiused)
														           {
														        	   User updatauser=BmobUser.getCurrentUser(mContext, User.class);
														        	   if(updatauser!=null)
														        	   {
														        		    // For a new device, the count is incremented on the
														        		    // local user and an ImeiData row is saved without a
														        		    // callback. A count of 5 becomes 6, which exceeds 5
														        		    // and shows the error dialog, and the row is saved
														        		    // anyway.
														        		    Integer integer=updatauser.getImeinum();
														        		    integer++;
														        		    updatauser.setImeinum(integer);
														        		    
														        		    ImeiData userimeidata=new ImeiData();
														        			   userimeidata.setUserImei(imei);
																			   userimeidata.setUserName(nametext);
																			   userimeidata.save(mContext);
														        		    
														        		    if(integer>5)
														        		    {
														        		    	logoindialog.dismiss();
														        		    	showusererroedialog();
														        		    }
														        		    else {
														        		    	   // A paid user gets the global InstantPay flag set
														        		    	   // and the success dialog; an unpaid user is sent to
														        		    	   // the payment view.
														        		    	   boolean ispay=updatauser.getIsPay();
																			        if(ispay)
																			        {
																			        	InstantPay.ispay=true;
																			        	logoindialog.dismiss();
																			        	showpaysucceeddialog();
																			        }
																			        else
																			        {
																			        	logoindialog.dismiss();
																						gotopay();	//跳充值界面
																			        }
																		}
														        	  
														           }
														           }
														           else {
														        		     // A device that is already known skips the count and
														        		     // goes straight to the paid check.
														        		     User updatauser=BmobUser.getCurrentUser(mContext, User.class);
												        			      boolean ispay=updatauser.getIsPay();
																	         if(ispay)
																	         {
																	        	 InstantPay.ispay=true;
																	        	 logoindialog.dismiss();
																		         showpaysucceeddialog();
																	        }
																	         else
																	         {
																	        	 logoindialog.dismiss();
																				gotopay();		        //跳充值界面
																	        }
																		}      
														       }
											        	  });
													}

									@Override
									public void onFailure(String msg) {
										// Any login failure, whether from bad credentials or a
										// network error, gets this same toast.
										Toast.makeText(mContext,
												"登录失败，请检查用户名密码或网络连接",
												Toast.LENGTH_SHORT).show();
									}
								});

					}
				}
				break;
			case R.id.pay_regisiter_btn:
				// Checks run in order: email format, then empty fields, then whether the two
				// passwords match.
				String usename = regisiternametext.getText()
						.toString();
				String password = regisiterpasstext.getText()
						.toString();
				String secondpassword = regisitersecondpasstext
						.getText().toString();
				if (!emailFormat(regisiternametext.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入正确的邮箱格式", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (usename.equals("") || password.equals("")
							|| secondpassword.equals("")) {
						Toast.makeText(mContext, "请输入用户名或密码",
								Toast.LENGTH_SHORT).show();
					} else {
						if (password.equals(secondpassword)) {
							User user = new User();
							user.setUsername(regisiternametext
									.getText().toString());
							user.setPassword(regisiterpasstext
									.getText().toString());
							regisiterpasstext
									.getText().toString();
							// The username doubles as the email, which is what lets the reset case
							// send its mail to the same address.
							user.setEmail(regisiternametext
									.getText().toString());
							user.setIspay(false);
							// A new account starts unpaid and with this device counted as 1.
							user.setImeinum(1);
							user.signUp(mContext,
									new InsertListener() {
										@Override
										public void onSuccess() {
											Toast.makeText(mContext, "注册成功",
													Toast.LENGTH_SHORT)
													.show();
											User user=new User();
											   user.setUsername(regisiternametext
															.getText().toString());
															user.setPassword(regisiterpasstext
															.getText().toString());
															// The follow-up login result is ignored, and
															// addimeidata below starts at once without waiting
															// for it.
															user.login(mContext,
															new InsertListener() {
																@Override
																public void onSuccess() {
																}
																@Override
																public void onFailure(String msg) {
																
																}
																		});
											// The register dialog is closed and payment is opened
											// only after this device record saves.
											addimeidata(regisiternametext.getText().toString());
										}

										@Override
										public void onFailure(String msg) {
											Toast.makeText(mContext, "注册失败",
													Toast.LENGTH_SHORT)
													.show();
										}
									});
						} else {
							Toast.makeText(mContext, "两次密码不同",
									Toast.LENGTH_SHORT).show();
						}

					}

				}
				break;
			// These three cases only close their dialog.
			case R.id.usererrorbtn:
				usererrordialog.dismiss();
				break;
			case R.id.nosupportbtn:
				nosupportdialog.dismiss();
				break;
			case R.id.paysuccessbtn:
				paysucceeddialog.dismiss();
				break;
			case R.id.findpassdonebtn:
				// The reset dialog stays open on failure so the address can be corrected, and it
				// closes only when Bmob accepts the request.
				if (!emailFormat(findpassedittext.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入正确的邮箱格式", Toast.LENGTH_SHORT)
							.show();
				} else {
					BmobUser.resetPassword(
							mContext,
							findpassedittext.getText()
									.toString(),
							new ResetPasswordListener() {
								@Override
								public void onSuccess() {
									Toast.makeText(mContext,
											"请求重置密码成功，请查收邮件中的重置密码连接。",
											Toast.LENGTH_SHORT).show();
									findpassdialog.dismiss();
								}

								@Override
								public void onFailure(int code, String msg) {
									Toast.makeText(mContext,
											"重置密码错误,请检查您的用户名",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uses the same device-id fallback as the login path. If the save succeeds, registration ends
	 * and the payment view opens; if it fails, the register dialog stays on screen.
	 */
	private void addimeidata(String username) {
		TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService("phone");  //设备Imei号
        String imei = tm.getDeviceId();
        ImeiData userimeidata=new ImeiData();
        if(imei==null||imei.equals(""))
        {
        	Time time=new Time();
        	time.setToNow();
        	imei=time.format2445();
        }
        userimeidata.setUserImei(imei);
        userimeidata.setUserName(username);
        userimeidata.save(mContext, new SaveListener() 
        {
		    @Override
		    public void onSuccess() 
		    {
		    	   registerdialog.dismiss();
				   gotopay();		//跳充值界面
		    	
		    }
		    @Override
		    public void onFailure(int code, String msg) 
		    {
		    }
		});
        
   	
	}

	/**
	 * Only orders with status 1 are kept, and an order that throws while being read is skipped.
	 * The returned list tells the SDK which orders were handled. Statuses [1, 0, 1] return two
	 * orders and mark the user as paid once.
	 */
	@Override
	public List onReceiveOrders(List orders) {

		List<QuavavelOrderInfo> newOrderList = orders; // 接口返回的充值订单列表
		List<QuavavelOrderInfo> doneOrderList = new ArrayList<QuavavelOrderInfo>(); // 用于SDK处理的订单列表
		for (QuavavelOrderInfo newOrder : newOrderList) {
			try {
				if(newOrder.getStatus()==1){
					doneOrderList.add(newOrder);
				}
			} catch (Exception e) {
			}
		}
		// With no completed orders, the method returns before touching the user or showing
		// anything.
		if (doneOrderList.isEmpty()) {
			return doneOrderList;
		}

		//标记当前用户已付费
		User currentUser = BmobUser.getCurrentUser(mContext, User.class);
		currentUser.setIspay(true);
		// The server update result is ignored; the local flag and the dialog follow no matter what
		// the update does.
		currentUser.updateObject (mContext, new UpdateListener() {
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onFailure(int code, String msg) {
				
			}
		});

		InstantPay.ispay=true;
		// Posted to the handler instead of being called directly, so the dialog is created on the
		// handler's thread.
		handler.sendEmptyMessage(3);
		return doneOrderList; // 返回处理完毕的订单
	}
}
