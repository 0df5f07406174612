/*
 * Shows a profit summary for a chosen date range and parking lot. It loads the summary page by
 * page with an xUtils GET request, parses each reply with Gson into IncomeBean, appends the day
 * rows to mIncomeProfitList and rebuilds the list adapter and the summed total. The start date
 * defaults to yesterday and the end date to today. The park comes from IncomeParkSelectActivity
 * through startActivityForResult, and is saved to SharedPreferences when the remember checkbox is
 * set. Pull-down, the query button and a new park choice restart at page 1 and clear the rows;
 * pull-up asks for the next page.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.adapter.IncomeDateAdapter;
import com.cyrotec.adapter.IncomePopupAdapter;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.IncomeBean;
import com.cyrotec.bean.IncomeParkList;
import com.cyrotec.bean.IncomeProfit;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.cyrotec.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Queries read the shared fields startTime, endTime, mParkId and page, so changing any of them
 * affects the next request from every trigger.
 */
public class IncomeActivity extends Activity implements OnClickListener {
	/**
	 * Start date parts, with month zero-based as Calendar returns it; they seed the start
	 * DatePickerDialog.
	 */
	private int year;
	private int month;
	private int day;
	Calendar mycalendar;

	/**
	 * Mirrors the checkbox and the saved "isCheck" preference; onActivityResult saves a new park
	 * choice only while it is true.
	 */
	boolean isCheck;
	
	/**
	 * End date parts, also zero-based in month, seeded with today and fed to the end
	 * DatePickerDialog.
	 */
	private int yearEnd;
	private int monthEnd;
	private int dayEnd;

	Context mContext;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	/**
	 * 选择日期和时间button
	 */
	@ViewInject(R.id.layout_income_date)
	private LinearLayout layoutDateTime;
	
	/**
	 * 选择停车场控件
	 */
	@ViewInject(R.id.layout_income_park)
	private LinearLayout layoutPark;
	
	/**
	 * "查询"button
	 */
	@ViewInject(R.id.query)
	Button mBtnQuery;

	/**
	 * 记住结果
	 */
	@ViewInject(R.id.check_park)
	private CheckBox mCheckBox;
	
	/**
	 * 停车场名字
	 */
	@ViewInject(R.id.layout_income_parkname)
	private TextView mParkName;

	/**
	 * 查询返回的结果总收入
	 */
	@ViewInject(R.id.income_total_Num)
	private TextView mTVTatalProfit;
	
	/**
	 * 按条件查询收入列表
	 */
	@ViewInject(R.id.income_money)
	private RelativeLayout layoutmoney;
	
	/**
	 * 按条件查询当前日期
	 */
	@ViewInject(R.id.layout_income_datetime_start)
	private TextView mTVStartTime;

	@ViewInject(R.id.layout_income_datetime_end)
	private TextView mTVEndTime;
	
	
	@ViewInject(R.id.income_date_list)
	private PullToRefreshListView mListView;

	//停车场信息
	List<IncomeParkList> mIncomeParkList;
	
	//按照时间查询
	IncomeBean mIncomeBean;
	/**
	 * Holds the rows of every page loaded so far; the total and the adapter are both built from
	 * the whole list.
	 */
	List<IncomeProfit> mIncomeProfitList;
	
	
	//开始时间和结束时间
	String startTime;
	String endTime;
	private View popupView;
	private PopupWindow popupWin;
	
	//停车场名字
	String mParkNameString;
	
	/**
	 * Only the most recently created loading dialog is kept, so closeDialog dismisses only that
	 * one.
	 */
	private LoadingDialog dialog;
	
	//服务器分页页码
	int page = 1;
	//选中停车场Position
	int mPos;
	
	// 传值和接值参数
	static final String KEY_TOTAL_PROFIT = "total.profit";
	/**
	 * Intent extra keys shared with IncomeParkSelectActivity and IncomeDetailActivity; the park
	 * screen must use the same strings.
	 */
	static final String KEY_PARKID = "parkid";
	static final String KEY_PARKNAME = "key.park";
	static final String KEY_DATE = "everydate";
	static final String KEY_SELECT_PARKID = "park.som";
	//选择全部停车场
	String mParkId="-1";
	static final String TAG = "IncomeActivity";
	
	//初始化时间
    private void initCalendar() {
 	        //设置日期  
 	    	mycalendar = Calendar.getInstance(Locale.CHINA); // 获取东八区日历,这里可以设置时区  
 	        Date mydate = new Date(); // 获取当前日期Date对象  
 	        mycalendar.setTime(mydate); // 为日历设置时间 
 	        
 	        // 获取日历中的年、月、日
 	         year=mycalendar.get(Calendar.YEAR);  
 	         // Calendar.MONTH runs 0 to 11, so text forms add 1 while the pickers take the raw
 	         // value.
 	         month=mycalendar.get(Calendar.MONTH);//这里要加1
 	         day=mycalendar.get(Calendar.DAY_OF_MONTH);
 	         
 	        // The end date starts at today and is not moved back like the start date.
 	        yearEnd = mycalendar.get(Calendar.YEAR);
 	        monthEnd = mycalendar.get(Calendar.MONTH);
 	        dayEnd = mycalendar.get(Calendar.DAY_OF_MONTH);
    }
    /**
	 * 选择停车场，跳转到停车场选择界面
	 */
	public void selectPark(){
		// The park list and the last selected position are passed so the picker can mark the
		// current choice.
		Intent intent = new Intent(this, IncomeParkSelectActivity.class);
		Bundle bundle = new Bundle();
		//传递停车场
		bundle.putParcelableArrayList(KEY_PARKNAME, (ArrayList<? extends Parcelable>) mIncomeParkList);
		//选中的position
		bundle.putInt(KEY_SELECT_PARKID, mPos);
		intent.putExtras(bundle);
		// The request code lets onActivityResult tell this reply apart from others.
		this.startActivityForResult(intent, IncomeParkSelectActivity.CODE);
	}
    /**
     * Stores the picked start date and shows it, but does not query; the user must press query.
     * Parts are not zero-padded, so month index 2 and day 5 end in "-3-5", unlike the yyyy-MM-dd
     * default.
     */
    private DatePickerDialog.OnDateSetListener Datelistener =
        new DatePickerDialog.OnDateSetListener() {
  
            /**params：view：该事件关联的组件 
             * params：myyear：当前选择的年 
             * params：monthOfYear：当前选择的月 
             * params：dayOfMonth：当前选择的日 
             */
            @Override
            public void onDateSet(DatePicker  view, int myyear,
                     int monthOfYear, int dayOfMonth) {
                //修改日历控件的年，月，日 
    			//这里的年月日都是从datapicker控件取出来的。 
            	
                year=myyear;  
                month = monthOfYear;  
                day=dayOfMonth;   
                //更新日期 
                startTime = (year+"-"+(month+1)+"-"+day);
                // startTime, set just above, is what the next request sends as startDate.
                mTVStartTime.setText(startTime);
                
                mTVStartTime.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
            }  
        }; 
        
        
        /**
         * Same as the start listener, but for the end fields and endTime.
         */
        private DatePickerDialog.OnDateSetListener DatelistenerEnd =
                new DatePickerDialog.OnDateSetListener() {
          
                    /**params：view：该事件关联的组件 
                     * params：myyear：当前选择的年 
                     * params：monthOfYear：当前选择的月 
                     * params：dayOfMonth：当前选择的日 
                     */
                    @Override
                    public void onDateSet(DatePicker  view, int myyear,
                             int monthOfYear, int dayOfMonth) {
                        //修改日历控件的年，月，日 
            			//这里的年月日都是从datapicker控件取出来的。 
                    	
                        yearEnd=myyear;  
                        monthEnd = monthOfYear;  
                        dayEnd=dayOfMonth;   
                        //更新日期 
                        endTime = (yearEnd+"-"+(monthEnd+1)+"-"+dayEnd);
                        mTVEndTime.setText(endTime);
                        
                        mTVEndTime.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
                    }  
                };
	/**
	 * 选择开始时间
	 */
        public void selectDate(){
            	//修改日历控件的年，月，日 
    			//这里的年月日是当前的年月日，在初始化的时候，就获得了系统当前的时间 
            	//DatePickerDialog第三个参数列表：上下文，当用户选择了日期之后会触发到哪个函数，当前年，当前月，当前日
                DatePickerDialog dpd = new DatePickerDialog(this,R.style.Translucent_NoTitle,   
	                                Datelistener
	                               ,year,month,day);
                // The dialog opens on year/month/day, which onCreate sets to yesterday, or on the
                // last picked start date.
                dpd.setTitle("请选择起始日期"); 
                //显示对话框 
                dpd.show();
        }
        
        /**
    	 * 选择结束时间
    	 */
            public void selectDateEnd(){
                	//修改日历控件的年，月，日 
        			//这里的年月日是当前的年月日，在初始化的时候，就获得了系统当前的时间 
                	//DatePickerDialog第三个参数列表：上下文，当用户选择了日期之后会触发到哪个函数，当前年，当前月，当前日
                    DatePickerDialog dpd = new DatePickerDialog(this,R.style.Translucent_NoTitle,
                    		DatelistenerEnd
    	                   ,yearEnd,monthEnd,dayEnd);
                    dpd.setTitle("请选择结束日期"); 
                    //显示对话框 
                    dpd.show();
            }
	/**
	 * 单个停车场当天收入列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		mContext = this;
		// Fills the @ViewInject fields, so it must run before initWidget and any other use of the
		// views.
		ViewUtils.inject(this);
		initWidget();

		setListView();
		//查询
		mBtnQuery.setOnClickListener(this);
		//初始化时间
		initCalendar();
		//今天的时间
		//选择的条件
		endTime = (yearEnd+"-"+(monthEnd+1)+"-"+dayEnd);
		// getFirstStartTime also overwrites year/month/day, so it must come after initCalendar or
		// the start picker would open on today.
		startTime = getFirstStartTime();
		setSelectArgs(startTime,endTime);
		//是否记住停车场
		isCheck = (Boolean) SharedPreferencesUtils.getData(getApplicationContext(), "isCheck",false);
		mCheckBox.setChecked(isCheck);
		
		//相等是上次选中的停车场
		if(isCheck)
		{
			// A remembered park is restored by id and name; the name feeds the label below.
			mParkId = (String) SharedPreferencesUtils.getData(getApplicationContext(),"parkId","");
			mParkNameString = (String) SharedPreferencesUtils.getData(getApplicationContext(),"parkName","");
		}else{//没有记住停车场
			mParkId="-1";//全部停车场
		}
		// An empty stored id falls back to "-1", the all-parks value.
		if(mParkId.isEmpty()||mParkId.equals("")){
			mParkId="-1";//全部停车场
		}
			
		// The && short-circuits, so mParkNameString, left unset when nothing is remembered, is
		// read only when a specific park id is present.
		if(!mParkId.equals("-1")&&!mParkNameString.equals("")){//选择了某一个停车场
			mParkName.setText(mParkNameString);
		}else{
			//全部停车场
			mParkName.setText("全部");
			mParkNameString ="全部";
		}
		// The first load uses page 1 and the default date range.
		getDateIncomeList(MyHttpUtils.getUserId(), startTime, endTime,mParkId,page);
		Log.e(TAG, "MyHttpUtils.getUserId()"+MyHttpUtils.getUserId());
		layoutPark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only after a successful reply has filled the park list; before
				// that, taps do nothing.
				if(mIncomeParkList!=null&&mIncomeParkList.size()>0){
					selectPark();
				}	
			}
		});
		//时间结束
		mTVEndTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectDateEnd();
			}
		});
		//时间开始
		mTVStartTime.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectDate();
					}
				});
		// The row list is created here and only cleared afterwards, never replaced.
		mIncomeProfitList = new ArrayList<IncomeProfit>();
		//是否记住停车场
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag and the current park id and name are saved together, so the next
				// onCreate restores a matching pair.
				IncomeActivity.this.isCheck = isChecked;
				SharedPreferencesUtils.saveData(mContext, "isCheck", isCheck);
				//停车场Id
				SharedPreferencesUtils.saveData(mContext,"parkId",mParkId );
				//停车场Name					
				SharedPreferencesUtils.saveData(mContext,"parkName",mParkNameString);
				mCheckBox.setChecked(isCheck);
			}
		});
		
	}
	
	/**
	 * 第一次进来设置默认开始时间为昨天
	 * @return
	 */
	public String getFirstStartTime(){
	  	   // 定义计算的开始日期 
			Date dNow = new Date();  
			
			//创建一个Date实例   
			Date dBefore = new Date(); 
	        		
			//定义并实例化一个日历类的对象   
			Calendar calendarFirst = Calendar.getInstance();   
			
			//设置Calendar对象的起始日期   
			calendarFirst.setTime(dNow);   
			//将Calendar类的日期字段的值减少1，得到执行date方法的结果   
			calendarFirst.add(Calendar.DATE, -1);   
			//获得此刻时间减去一天后的时间，存入date   
			  dBefore=calendarFirst.getTime(); 
			//创建Date类的格式化对象，参数表示输出日期字符串的格式化样式   
			SimpleDateFormat sdf   =   new   SimpleDateFormat( "yyyy-MM-dd" ) ;   
			//调用format方法，将Date数据格式化为字符串   
			String   defaultStartDate=sdf.format(dBefore);   
			//同步开始日期的年月日   
			 year = calendarFirst.get(Calendar.YEAR);
	   		 // Calendar.add with -1 day rolls the month and year as needed, so on the first of a
	   		 // month the fields become the last day of the previous month.
	   		 month = calendarFirst.get(Calendar.MONTH);
	   		 day = calendarFirst.get(Calendar.DAY_OF_MONTH);
			// The returned text is yyyy-MM-dd with zero padding, which the picker listeners do not
			// produce.
			return defaultStartDate;
	}
	/**
	 * Only shows the given dates and colours the labels; it does not change startTime or endTime.
	 */
	public void setSelectArgs(String startTime,String endTime){
		mParkName.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
		 mTVStartTime.setText(startTime);
         mTVStartTime.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
         mTVEndTime.setText(endTime);
         mTVEndTime.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
	}
	/**
	 * Resets the start parts to mycalendar's date, so initCalendar must have run first.
	 */
	public void init(){
  		 year = mycalendar.get(Calendar.YEAR);
   		 month = mycalendar.get(Calendar.MONTH);
   		 day = mycalendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * The query button restarts at page 1 and clears the rows, so results replace the list instead
	 * of appending to it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query:
			Log.e(TAG, "query");
			//查询结果
			page=1;
			mIncomeProfitList.clear();
			getDateIncomeList(MyHttpUtils.getUserId(), startTime, endTime,mParkId,page);
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the title, hides the tv_dingdan view and makes the back arrow close the screen.
	 */
	private void initWidget() {
		tv_city.setText("利润统计");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IncomeActivity.this.finish();
			}
		});
	}

	/**
	 * 获取当天收入总额
	 */
	public void VolleyQuery(String httpurl, final String userid,final String startTime,final String endTime,final String parkId,final int page) {
		// A GET sends no body, so the parameters go in the URL.
		String url = Uri.parse(HttpUrls.ALL_DATE_INCMOE).buildUpon().appendQueryParameter("userid", userid)
				.appendQueryParameter("startDate", startTime).appendQueryParameter("endDate", endTime)
				.appendQueryParameter("parkid", parkId).appendQueryParameter("page", page + "").build().toString();
		// The URL carries every parameter, and the listeners only log the reply or error; nothing
		// on screen changes.
		StringRequest request = new StringRequest(Request.Method.GET,url,
												new Response.Listener<String>() {
													@Override
													public void onResponse(String arg0) {
														Log.d(TAG, "arg0=" + arg0);
													}
												},

												new Response.ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error) {
														Log.e(TAG,
																"错误信息" + error.getMessage(),
																error);
														 StackTraceElement[] stackTrace=error.getStackTrace();
														 
														  Throwable cause=error.getCause();   
														  
														  // Volley leaves networkResponse null when no HTTP
														  // reply arrived, for example on a timeout or with no
														  // connection.
														  if (error.networkResponse == null) {
	                                                          //异常网络  
	                                                          Log.e(TAG, "打印信息");
	                                                      }  
	                                                      if (error != null && error.networkResponse != null) {    
	                                                    		  byte[] htmlBodyBytes=error.networkResponse.data;
	                                                    	  
	                                                    	  // The error body is decoded with the platform
	                                                    	  // default charset for logging only.
	                                                    	  Log.e(TAG,new String(htmlBodyBytes),error);
	                                                          
                                                      	} 
													
													}
												}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("startDate", startTime);
				map.put("endDate", endTime);
				map.put("parkid", parkId);
				map.put("page", page + "");
				return map;
			}

		};

		// The request goes on the application-wide queue, and Volley delivers both listeners on
		// the main thread.
		MyApplication.getInstance().getRequestQueue().add(request);

	}
	
	
	/**
	 * 获取当天收入总额
	 */
	public void VolleyRequest(String httpurl, final String userid,final String startTime,final String endTime,final String parkId,final int page) {
		
		 Map<String, String> params = new HashMap<String,String>();
		 params.put("userid", userid);
		 params.put("startDate", startTime);
		 params.put("endDate", endTime);
		 params.put("parkid", parkId);
		 params.put("page", page+" ");
		 
		 // The params map becomes the JSON request body sent with the POST.
		 JSONObject jsonObject = new JSONObject(params);
		 JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,HttpUrls.ALL_DATE_INCMOE,jsonObject,
				 new Response.Listener<JSONObject>() {
					          @Override
					          public void onResponse(JSONObject arg0) {
					          }
					         }, 
					          new Response.ErrorListener() {
					          @Override
					          public void onErrorResponse(VolleyError arg0) {
					          }
					         }) {
					 
					         @Override
					         public Map<String, String> getHeaders() {
					        	// These headers declare the body and the expected reply as JSON.
					        	HashMap<String, String> headers = new HashMap<String, String>();
						           headers.put("Accept", "application/json");
						           headers.put("Content-Type", "application/json; charset=UTF-8");
					        	  return headers;
					         }
					        };
					        MyApplication.getInstance().getRequestQueue().add(jsonRequest);
	}
	/**
	 * 按时间，停车场查询
	 * 
	 * @param userid
	 * @param startTime
	 * @param endTime
	 * @param parkId
	 * @param page
	 */
	private void getDateIncomeList(String userid,String startTime,String endTime,String parkId,int page) {
		// Query string parameters give a GET URL with userid, startDate, endDate, parkid and page.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("startDate", startTime);
		params.addQueryStringParameter("endDate", endTime);
		params.addQueryStringParameter("parkid", parkId);
		params.addQueryStringParameter("page", String.valueOf(page));
		HttpUtils http = new HttpUtils();
		// xUtils calls onStart, then onSuccess or onFailure, on the main thread, so the callbacks
		// may touch views.
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ALL_DATE_INCMOE,
				params,

				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e(TAG, "onFailurearg1" + arg1);
						arg0.printStackTrace();
						int code =arg0.getExceptionCode();
						Log.e(TAG, "code" + code);
						MyHttpUtils.showToask(mContext, "加载失败");
						// A failed pull-up asks for the same page again next time.
						if (page > 1) {
							// Decrements the field when the failed request was a later page, so
							// the next pull-up retries it; a failed page 3 leaves page at 2.
							IncomeActivity.this.page--;
						}
						// Both paths close the dialog and end the pull indicator, or the list
						// would stay in its refreshing state.
						closeDialog(dialog);
						mListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e(TAG, "arg0收入" + arg0.result.toString());
						Gson gson = new Gson();
						// Gson maps the reply into IncomeBean; a result of "1" means the query
						// succeeded.
						mIncomeBean= gson.fromJson(arg0.result,IncomeBean.class);

						if (mIncomeBean.getResult().equals("1")) {//查询成功
							//获取总收入和summary数据
							getData();
							updateUI();
						} else if (page > 1) {
							IncomeActivity.this.page--;
						}
						closeDialog(dialog);
						mListView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						// The loading dialog appears before each request, including those from
						// pull gestures.
						super.onStart();
						showDialog();
					}

				});
	}
	 /**
   * 显示加载等待框
   */
  public void showDialog(){
      // Cancelable by the back key but not by touches outside.
      dialog = new LoadingDialog(mContext,"正在加载...");
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
  }
  /**
	 * 关闭加载框
	 * 
	 * @param dialog
	 */
	private void closeDialog(LoadingDialog dialog) {
		// A dialog that is null or already dismissed is skipped.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	 /**
	  * Appends the page's rows first, then rebuilds the park list from the same reply.
	  */
	 public void getData(){
		 getDateList();
		 getParkList();
	 }
	//获取总收入
	public double getTotalProfit(List<IncomeProfit> list ){
		 // Parses each row's profitTotal string and adds it up; an empty list gives 0.0, "12.5"
		 // and "7.5" give 20.0, and non-numeric text throws NumberFormatException.
		 double sum=0.0;
		for(int i =0;i<list.size();i++){
			sum = sum +Double.parseDouble(list.get(i).getProfitTotal());
		}
		return sum;
	}
	public void setListView(){
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//清空列表中的数据
				if(mIncomeProfitList!=null&&mIncomeProfitList.size()>0)
				mIncomeProfitList.clear();
				// A reload restarts paging; the rows were cleared just above, so the reply
				// replaces them.
				page=1;
				getDateIncomeList(MyHttpUtils.getUserId(), startTime, endTime,mParkId,page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page's rows are appended to the existing list on success.
				page++;
				getDateIncomeList(MyHttpUtils.getUserId(), startTime, endTime,mParkId,page);
			}
		});
		
	}
	//更新UI
	public void updateUI(){
		//时间列表
				IncomeDateAdapter adapter;
				// A new adapter over the whole accumulated list is set each time, so the list
				// returns to the top after a pull-up.
				adapter = new IncomeDateAdapter((ArrayList<IncomeProfit>) mIncomeProfitList, this);
				 mListView.setAdapter(adapter);
				 //获取总收入
				 double profit = getTotalProfit(mIncomeProfitList);
				 //设置总收入的金额
				 mTVTatalProfit.setText("￥"+profit);
				 // The total stays hidden until the first successful reply.
				 mTVTatalProfit.setVisibility(View.VISIBLE);
				 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							//减去Header
					        String time=  mIncomeProfitList.get((position-1)).getProfitDay();
					        String profit = mIncomeProfitList.get((position-1)).getProfitTotal();
					       //时间  日期，停车场，收入
					        Intent intent = new Intent(IncomeActivity.this,IncomeDetailActivity.class);
					        // The detail screen gets the day, its total and the current park id,
					        // "-1" for all parks.
					        intent.putExtra(KEY_DATE,time);
					        intent.putExtra(KEY_TOTAL_PROFIT,profit);
					        intent.putExtra(KEY_PARKID,mParkId);
					        startActivity(intent);
						}
					});
	}
   /**
    * 获取当前时间收入列表
    */
   public void getDateList(){
	 // Adds this page's rows to the rows kept from earlier pages.
	 List<IncomeProfit> incomeProfitList = mIncomeBean.getProfittotal();
	   mIncomeProfitList.addAll(incomeProfitList);  
   }
   /**
    * 获取停车场列表
    */
   public void getParkList(){
	   //停车场List
	   mIncomeParkList = mIncomeBean.getParklist();
	   //添加全部
	   addParkList();
   }
   /**
    * Puts the all-parks entry (id "-1") at index 0, so mPos and the picker positions count it as
    * the first item.
    */
   public void addParkList(){
	   //设置全部停车场
	   IncomeParkList object = new IncomeParkList();
	   object.setParkID("-1");
	   object.setParkName("全部");
	   mIncomeParkList.add(0,object);
   }
   /**
    * 停车场选择popupwindow
    */
   public void updateParkAdapter() {
		
		// Binds the park list, including the all-parks entry, to the list inside popupView.
		ListView lv_popupWin = (ListView) popupView.findViewById(R.id.lv_goods);
		// 绑定数据，设置监听器
		IncomePopupAdapter adapter = new IncomePopupAdapter(
				(ArrayList<IncomeParkList>) mIncomeParkList ,this);
		lv_popupWin.setAdapter(adapter);
		
	}
/**
 * 点击停车场返回的参数
 */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Replies from other request codes, or cancelled picks, leave the current park and list as
       // they are.
       if(requestCode == IncomeParkSelectActivity.CODE){
           if(resultCode == RESULT_OK) {
        	   //停车场Id
        	   mParkId = data.getStringExtra(KEY_PARKID);
                    String parkName = data.getStringExtra("parkname");
                    // The position defaults to -1 when the picker sends no "parkpos".
                    mPos = data.getIntExtra("parkpos", -1);
                    mParkNameString = parkName;
                    //选择停车场就保存
                    if(isCheck)
                    {
                    	//停车场Id
                    	SharedPreferencesUtils.saveData(mContext, "parkId", mParkId);
                    	//停车场名字
                    	SharedPreferencesUtils.saveData(mContext, "parkName", mParkNameString);
                    }
                    //设置选中停车场名字
                    mParkName.setText(parkName);
                    mParkName.setTextColor(getResources().getColor(R.color.ftravel_deep_blue));
                    Log.e(TAG, "IncomeParkSelectActivity.CODE");
                    // A new park restarts at page 1 with cleared rows before querying.
                    page=1;
                    mIncomeProfitList.clear();
                    //查询数据
                    getDateIncomeList(MyHttpUtils.getUserId(), startTime, endTime,mParkId,page);
                    }
           }

       // The superclass still receives every result, whether handled here or not.
       super.onActivityResult(requestCode, resultCode, data);
   }

}
