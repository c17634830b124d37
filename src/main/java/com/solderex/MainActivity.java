/*
 * Drives a Bluetooth serial device from one screen: buttons, checkboxes and dialogs send text
 * commands such as "atrelay1=1", "attime?" or "atrelay1_ontime3=07:05", each followed by LF and
 * CR, over an RFCOMM socket. ConnectBT opens the socket in onResume, and DisConnectBT closes it in
 * onPause or when the user asks. A ReadInput thread polls the socket, cuts the incoming bytes at
 * CR, and hands each reply's text to commands(), which posts view updates to the UI thread
 * according to the shared action field. Senders reset line_count, and most also set action, before
 * they write, because the reader parses only the second CR-terminated line after that reset and
 * routes it by the action value it finds. The timer table is filled by a chain: commands() checks
 * each reply, stores one value through insert_timer and sends the next query through pick_timer,
 * using the shared timer_index and timer_mod.
 */
package com.solderex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garnorio.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class MainActivity extends Activity  {

	
	private static final String TAG = "BlueTest5-MainActivity";
	/**
	 * Overwritten in onCreate by the com.solderex.buffersize extra, so the 50000 given here only
	 * lasts until then.
	 */
	private int mMaxChars = 50000;// Default//change number of characters here
	private UUID mDeviceUUID;
	private BluetoothSocket mBTSocket;
	private ReadInput mReadThread = null;
	private ProgressDialog progressDialog;
	private BluetoothDevice mDevice;
	/**
	 * Selects how commands() treats the next parsed reply. a_get_time, a_get_temp,
	 * a_change_setting and a_get_timer each have a branch there, while a_no_act matches none, so
	 * replies to relay and port commands are read and then dropped. It is written by the UI thread
	 * and sender threads just before a write, and read by the reader thread.
	 */
	private int action = 0;
	/**
	 * Which of a timer's four values is being handled: 1 is the start active flag, 2 the start
	 * time, 3 the stop active flag and 4 the stop time. pick_timer builds its query from it, and
	 * commands() and insert_timer read it when the reply arrives.
	 */
	private int timer_mod = 0;
	/**
	 * Has two uses. During a timer fetch it is the timer number 1 to 9, and 10 ends the fetch. The
	 * time-button handlers set it to 1 to 18 for get_bt_time instead, odd for a start time and
	 * even for a stop time.
	 */
	int timer_index;
	private int eof = 0;
	private int card_num = 0;
	private int card_sended;
	/**
	 * When true, DisConnectBT's onPostExecute finishes the activity once the socket is closed; the
	 * Disconnect button and a reply to a name or pin change set it.
	 */
	private boolean mIsUserInitiatedDisconnect = false;
	private RandomAccessFile raf;

	/**
	 * Next write position in recive_buffer. At each CR it is set to -1 and then raised to 0 in the
	 * same loop pass. It stops growing at recive_buffer.length, so bytes beyond 2000 in one line
	 * are not stored.
	 */
	public int recive_index = 0;
	/**
	 * Bytes of the line currently being received; the reader copies a reply out of it into
	 * str_recive_buffer.
	 */
	private byte[] recive_buffer = new byte[2000];
	/**
	 * Text of the last parsed reply. The reader thread writes it, and the Runnables that
	 * commands() posts read it on the UI thread when they run.
	 */
	public String str_recive_buffer = "";
	private char[] ip = new char[12];
private byte[] pass = new byte[6];
	/**
	 * Last on and off delays in seconds chosen in the delay dialogs; each dialog opens at its
	 * stored value.
	 */
	private int delayStart = 0;
	private  int delayStop = 0;
	private List<String> myList;
	private String str_err ;
	private String str_end ;
	private String str_nofile;
	private File file;
	private String file_name = "log";
	/**
	 * True only between a successful connect and the start of a disconnect; onResume and onPause
	 * use it to choose whether to connect or to disconnect.
	 */
	private  boolean mIsBluetoothConnected = false;
	/**
	 * 0-based position in the relay spinner. Commands use it plus one as the relay number, so
	 * position 2 addresses relay 3.
	 */
	public int iCurrentSelection;
	/**
	 * 0-based position in the port spinner, so positions 0 to 5 address ports 1 to 6.
	 */
	public int iCurrentSelection_p;
	/**
	 * Counts the CR bytes received since the last command was sent. Every sender sets it to 0
	 * before writing, and the reader parses only the line that ends at the second CR.
	 */
	private int line_count = 0;
private CheckBox mchk_timer1_start_active,
mchk_timer1_stop_active,
mchk_timer2_start_active,
mchk_timer2_stop_active,
mchk_timer3_start_active,
mchk_timer3_stop_active,
mchk_timer4_start_active,
mchk_timer4_stop_active,
mchk_timer5_start_active,
mchk_timer5_stop_active,
mchk_timer6_start_active,
mchk_timer6_stop_active,
mchk_timer7_start_active,
mchk_timer7_stop_active,
mchk_timer8_start_active,
mchk_timer8_stop_active,
mchk_timer9_start_active,
mchk_timer9_stop_active;
	
private Button mBtn_on, mBtn_off, mBtn_on_p, mBtn_off_p,
mBtn_set_time, mBtn_get_time, mBtn_get_temp,
mBtn_timer, mBtn_change_name, mBtn_change_pass,
mBtn_timer1_start, mBtn_timer1_stop, 
mBtn_timer2_start, mBtn_timer2_stop, 
mBtn_timer3_start, mBtn_timer3_stop,
mBtn_timer4_start, mBtn_timer4_stop,
mBtn_timer5_start, mBtn_timer5_stop,
mBtn_timer6_start, mBtn_timer6_stop,
mBtn_timer7_start, mBtn_timer7_stop,
mBtn_timer8_start, mBtn_timer8_stop,
mBtn_timer9_start, mBtn_timer9_stop,
mBtn_delay_start,mBtn_delay_stop;

private Button mBtnDisconnect;
private String mPass;
private TextView mTxtTemp;
private TextView mTxtTime;
private EditText edit_change_name;
private EditText edit_change_pass;
private EditText edit_pass;
	private Spinner spinner,spinner_p;
	private TableLayout tbl_timer;
	private ProgressBar progressBar;
	/**
	 * Shared by get_bt_time and the time pickers: get_bt_time loads them from a button's text so
	 * the picker opens at that time, and onTimeSet overwrites them with the user's choice.
	 */
	int min, hour;

/**
 * Values for action. a_no_act matches no branch in commands(), so a reply to a command sent with
 * it is parsed and then ignored.
 */
public static final int a_no_act = 5;	
public static final int a_get_temp = 1;
public static final int a_get_time = 2;
public static final int a_set_time = 3;
public static final int a_get_timer = 4;
public static final int act_time = 6;
public static final int a_change_setting = 7;
	 @SuppressLint("NewApi")
@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			// The action bar title view is found by its framework id name, and tapping it opens a
			// web page in a browser. An action bar without that view has no title to tap.
			int abTitleId = getResources().getIdentifier("action_bar_title",
					"id", "android");
			View abTitle = findViewById(abTitleId);
			if (abTitle != null)
			abTitle.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					String url = "http://www.vendor.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			 ActivityHelper.initialize(this); 
		
			 // get_pass replaces these six bytes with those of mPass when mPass is exactly six
			 // bytes long.
			 pass[0]=(byte) 0x01;
			 pass[1]=(byte) 0x02;
			 pass[2]=(byte) 0x03;
			 pass[3]=(byte) 0x04;
			 pass[4]=(byte) 0x05;
			 pass[5]=(byte) 0x06;
			 // The starting intent must carry these extras. A null bundle throws at the next line,
			 // and a missing or malformed UUID string makes UUID.fromString throw. A missing
			 // buffer size makes getInt return 0.
			 Intent intent = 	getIntent();
				Bundle b = intent.getExtras();
				mDevice = b.getParcelable("com.solderex.SOCKET");
				mDeviceUUID = UUID.fromString(b.getString("com.solderex.uuid"));
				mMaxChars = b.getInt("com.solderex.buffersize");
				mPass = b.getString("com.solderex.pass");
				
				mBtnDisconnect= (Button) findViewById(R.id.btnDisconnect);
				mBtn_on= (Button) findViewById(R.id.btn_on);
				mBtn_off= (Button) findViewById(R.id.btn_off);
				mBtn_on_p= (Button) findViewById(R.id.btn_on_p);
				mBtn_off_p= (Button) findViewById(R.id.btn_off_p);
				mBtn_timer= (Button) findViewById(R.id.btn_timer);
				mBtn_set_time= (Button) findViewById(R.id.btn_set_time);
				mBtn_get_temp= (Button) findViewById(R.id.btn_get_temp);
				mBtn_get_time= (Button) findViewById(R.id.btn_get_time);
				mBtn_change_pass= (Button) findViewById(R.id.btn_change_pass);
				mBtn_change_name= (Button) findViewById(R.id.btn_change_name);				
				spinner = (Spinner) findViewById(R.id.spinner);				
				spinner_p = (Spinner) findViewById(R.id.spinner1);		
				
				tbl_timer = (TableLayout) findViewById(R.id.tbl_timer);
				mTxtTime = (TextView) findViewById(R.id.txt_time);
				mTxtTemp = (TextView) findViewById(R.id.txt_temp);
				edit_change_pass=(EditText) findViewById(R.id.edit_change_pass);
				edit_change_name=(EditText) findViewById(R.id.edit_change_name);
				
				
				mchk_timer1_start_active = (CheckBox) findViewById(R.id.timer1_start_active);
				mchk_timer2_start_active = (CheckBox) findViewById(R.id.timer2_start_active);
				mchk_timer3_start_active = (CheckBox) findViewById(R.id.timer3_start_active);
				mchk_timer4_start_active = (CheckBox) findViewById(R.id.timer4_start_active);
				mchk_timer5_start_active = (CheckBox) findViewById(R.id.timer5_start_active);
				mchk_timer6_start_active = (CheckBox) findViewById(R.id.timer6_start_active);
				mchk_timer7_start_active = (CheckBox) findViewById(R.id.timer7_start_active);
				mchk_timer8_start_active = (CheckBox) findViewById(R.id.timer8_start_active);
				mchk_timer9_start_active = (CheckBox) findViewById(R.id.timer9_start_active);
				
				mchk_timer1_stop_active = (CheckBox) findViewById(R.id.timer1_stop_active);
				mchk_timer2_stop_active = (CheckBox) findViewById(R.id.timer2_stop_active);
				mchk_timer3_stop_active = (CheckBox) findViewById(R.id.timer3_stop_active);
				mchk_timer4_stop_active = (CheckBox) findViewById(R.id.timer4_stop_active);
				mchk_timer5_stop_active = (CheckBox) findViewById(R.id.timer5_stop_active);
				mchk_timer6_stop_active = (CheckBox) findViewById(R.id.timer6_stop_active);
				mchk_timer7_stop_active = (CheckBox) findViewById(R.id.timer7_stop_active);
				mchk_timer8_stop_active = (CheckBox) findViewById(R.id.timer8_stop_active);
				mchk_timer9_stop_active = (CheckBox) findViewById(R.id.timer9_stop_active);
				

				mBtn_timer1_start = (Button) findViewById(R.id.btn_timer1_start);
				mBtn_timer2_start = (Button) findViewById(R.id.btn_timer2_start);
				mBtn_timer3_start = (Button) findViewById(R.id.btn_timer3_start);
				mBtn_timer4_start = (Button) findViewById(R.id.btn_timer4_start);
				mBtn_timer5_start = (Button) findViewById(R.id.btn_timer5_start);
				mBtn_timer6_start = (Button) findViewById(R.id.btn_timer6_start);
				mBtn_timer7_start = (Button) findViewById(R.id.btn_timer7_start);
				mBtn_timer8_start = (Button) findViewById(R.id.btn_timer8_start);
				mBtn_timer9_start = (Button) findViewById(R.id.btn_timer9_start);
				
				mBtn_timer1_stop = (Button) findViewById(R.id.btn_timer1_stop);
				mBtn_timer2_stop = (Button) findViewById(R.id.btn_timer2_stop);
				mBtn_timer3_stop = (Button) findViewById(R.id.btn_timer3_stop);
				mBtn_timer4_stop = (Button) findViewById(R.id.btn_timer4_stop);
				mBtn_timer5_stop = (Button) findViewById(R.id.btn_timer5_stop);
				mBtn_timer6_stop = (Button) findViewById(R.id.btn_timer6_stop);
				mBtn_timer7_stop = (Button) findViewById(R.id.btn_timer7_stop);
				mBtn_timer8_stop = (Button) findViewById(R.id.btn_timer8_stop);
				mBtn_timer9_stop = (Button) findViewById(R.id.btn_timer9_stop);
				progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				 		
				mBtn_delay_start=(Button)findViewById(R.id.btn_delay_start);
				mBtn_delay_stop=(Button)findViewById(R.id.btn_delay_stop);

				// Stored before the listener is set, so a callback that reports the position
				// already shown leaves the timer table as it is.
				iCurrentSelection = spinner.getSelectedItemPosition(); // index of
			      // current
			      // selection.
			    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    	@Override
			    	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {  
			    		// The timer table holds values fetched for the previously selected relay,
			    		// so picking another relay hides it and the values must be fetched again.
			    		if (iCurrentSelection != pos)
			    		{
			    			tbl_timer.setVisibility(TableLayout.GONE);
			    			mBtn_timer.setText("Show Timers Menu");
			    		}
			    		iCurrentSelection = pos;
			    	}

			    	@Override
			    	public void onNothingSelected(AdapterView<?> parent) {
			    		// Do nothing.
			    	}
			    });
			    
			    // Only recorded, because no table depends on the port choice; the port on/off
			    // handlers read it when they send.
			    iCurrentSelection_p = spinner_p.getSelectedItemPosition(); // index of
				      // current
				      // selection.
				     spinner_p.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    	 @Override
				    	 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {  
				    		 iCurrentSelection_p = pos;
				    	 }

				    	 @Override
				    	 public void onNothingSelected(AdapterView<?> parent) {
				    		 // Do nothing.
				    	 }
				     });
				
				// The click has already toggled the box, so isChecked() returns the new state. The
				// start-time button is enabled only while the flag is on, and set_timer(1,1,...)
				// sends the flag. With relay position 0 selected, checking the box sends
				// "atrelay1_ontime1_active=1".
				mchk_timer1_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer1_start_active.setChecked(true);
							mBtn_timer1_start.setEnabled(true);
							set_timer(1,1,"1");
						} else {
							mchk_timer1_start_active.setChecked(false);
							mBtn_timer1_start.setEnabled(false);
							set_timer(1,1,"0");
						
						}
					}
				});
				// Same pattern for the stop flag: mode 3 selects "_offtime" and "_active=", so
				// unchecking it with relay position 0 selected sends "atrelay1_offtime1_active=0".
				mchk_timer1_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer1_stop_active.setChecked(true);
							mBtn_timer1_stop.setEnabled(true);							
							set_timer(1,3,"1");
						} else {
							mchk_timer1_stop_active.setChecked(false);
							mBtn_timer1_stop.setEnabled(false);							
							set_timer(1,3,"0");
						
						}
					}
				});
				// Timers 2 to 9 repeat the same pair of listeners; only the timer number passed to
				// set_timer and the views they touch change.
				mchk_timer2_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer2_start_active.setChecked(true);
							mBtn_timer2_start.setEnabled(true);							
							set_timer(2,1,"1");
						} else {
							mchk_timer2_start_active.setChecked(false);
							mBtn_timer2_start.setEnabled(false);							
							set_timer(2,1,"0");
						
						}
					}
				});
				mchk_timer2_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer2_stop_active.setChecked(true);
							mBtn_timer2_stop.setEnabled(true);							
							set_timer(2,3,"1");
						} else {
							mchk_timer2_stop_active.setChecked(false);
							mBtn_timer2_stop.setEnabled(false);							
							set_timer(2,3,"0");
						
						}
					}
				});
				
				mchk_timer3_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer3_start_active.setChecked(true);
							mBtn_timer3_start.setEnabled(true);							
							set_timer(3,1,"1");
						} else {
							mchk_timer3_start_active.setChecked(false);
							mBtn_timer3_start.setEnabled(false);							
							set_timer(3,1,"0");
						
						}
					}
				});
				mchk_timer3_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer3_stop_active.setChecked(true);
							mBtn_timer3_stop.setEnabled(true);							
							set_timer(3,3,"1");
						} else {
							mchk_timer3_stop_active.setChecked(false);
							mBtn_timer3_stop.setEnabled(false);							
							set_timer(3,3,"0");
						
						}
					}
				});
				
				mchk_timer4_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer4_start_active.setChecked(true);
							mBtn_timer4_start.setEnabled(true);							
							set_timer(4,1,"1");
						} else {
							mchk_timer4_start_active.setChecked(false);
							mBtn_timer4_start.setEnabled(false);							
							set_timer(4,1,"0");
						
						}
					}
				});
				mchk_timer4_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer4_stop_active.setChecked(true);
							mBtn_timer4_stop.setEnabled(true);							
							set_timer(4,3,"1");
						} else {
							mchk_timer4_stop_active.setChecked(false);
							mBtn_timer4_stop.setEnabled(false);							
							set_timer(4,3,"0");
						
						}
					}
				});
				
				mchk_timer5_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer5_start_active.setChecked(true);
							mBtn_timer5_start.setEnabled(true);							
							set_timer(5,1,"1");
						} else {
							mchk_timer5_start_active.setChecked(false);
							mBtn_timer5_start.setEnabled(false);							
							set_timer(5,1,"0");
						
						}
					}
				});
				mchk_timer5_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer5_stop_active.setChecked(true);
							mBtn_timer5_stop.setEnabled(true);							
							set_timer(5,3,"1");
						} else {
							mchk_timer5_stop_active.setChecked(false);
							mBtn_timer5_stop.setEnabled(false);							
							set_timer(5,3,"0");
						
						}
					}
				});
				
				mchk_timer6_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer6_start_active.setChecked(true);
							mBtn_timer6_start.setEnabled(true);							
							set_timer(6,1,"1");
						} else {
							mchk_timer6_start_active.setChecked(false);
							mBtn_timer6_start.setEnabled(false);							
							set_timer(6,1,"0");
						
						}
					}
				});
				mchk_timer6_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer6_stop_active.setChecked(true);
							mBtn_timer6_stop.setEnabled(true);							
							set_timer(6,3,"1");
						} else {
							mchk_timer6_stop_active.setChecked(false);
							mBtn_timer6_stop.setEnabled(false);							
							set_timer(6,3,"0");
						
						}
					}
				});
				
				mchk_timer7_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer7_start_active.setChecked(true);
							mBtn_timer7_start.setEnabled(true);							
							set_timer(7,1,"1");
						} else {
							mchk_timer7_start_active.setChecked(false);
							mBtn_timer7_start.setEnabled(false);							
							set_timer(7,1,"0");
						
						}
					}
				});
				mchk_timer7_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer7_stop_active.setChecked(true);
							mBtn_timer7_stop.setEnabled(true);							
							set_timer(7,3,"1");
						} else {
							mchk_timer7_stop_active.setChecked(false);
							mBtn_timer7_stop.setEnabled(false);							
							set_timer(7,3,"0");
						
						}
					}
				});
				
				mchk_timer8_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer8_start_active.setChecked(true);
							mBtn_timer8_start.setEnabled(true);							
							set_timer(8,1,"1");
						} else {
							mchk_timer8_start_active.setChecked(false);
							mBtn_timer8_start.setEnabled(false);							
							set_timer(8,1,"0");
						
						}
					}
				});
				mchk_timer8_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer8_stop_active.setChecked(true);
							mBtn_timer8_stop.setEnabled(true);							
							set_timer(8,3,"1");
						} else {
							mchk_timer8_stop_active.setChecked(false);
							mBtn_timer8_stop.setEnabled(false);							
							set_timer(8,3,"0");
						
						}
					}
				});
				mchk_timer9_start_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer9_start_active.setChecked(true);
							mBtn_timer9_start.setEnabled(true);							
							set_timer(9,1,"1");
						} else {
							mchk_timer9_start_active.setChecked(false);
							mBtn_timer9_start.setEnabled(false);							
							set_timer(9,1,"0");
						
						}
					}
				});
				mchk_timer9_stop_active.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (((CheckBox)v).isChecked()) {
							mchk_timer9_stop_active.setChecked(true);
							mBtn_timer9_stop.setEnabled(true);							
							set_timer(9,3,"1");
						} else {
							mchk_timer9_stop_active.setChecked(false);
							mBtn_timer9_stop.setEnabled(false);							
							set_timer(9,3,"0");
						
						}
					}
				});
				
				// The flag is set before the task starts, so DisConnectBT ends the activity after
				// the socket closes rather than waiting for onResume to reconnect.
				mBtnDisconnect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsUserInitiatedDisconnect = true;
						new DisConnectBT().execute();
					}
				});
				// Spinner positions 0 to 4 map to relays 1 to 5. Any other position leaves the
				// command empty, and then only the LF and CR bytes are written. action is set to
				// a_no_act, so the device's reply changes nothing on screen.
				mBtn_on.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									line_count = 0;
							String str_relay_command = ""; // relay1=1
							action = a_no_act;
							 if ( iCurrentSelection ==0 )
							 {
							str_relay_command = "atrelay1=1";
							 }
							 if ( iCurrentSelection ==1 )
							 {
							str_relay_command = "atrelay2=1";
							 }
							 if ( iCurrentSelection ==2 )
							 {
							str_relay_command = "atrelay3=1";
							 }
							 if ( iCurrentSelection ==3 )
							 {
							str_relay_command = "atrelay4=1";
							 }
							 if ( iCurrentSelection ==4 )
							 {
							str_relay_command = "atrelay5=1";
							 }
							
								// Each command is its text followed by LF (0x0A) and then CR
								// (0x0D); the reader splits replies only on the CR.
								mBTSocket.getOutputStream().write(str_relay_command.getBytes());
								mBTSocket.getOutputStream().write(0x0A);
								mBTSocket.getOutputStream().write(0x0D);
							} catch (Exception e) {
								e.printStackTrace();
							}
								}
						});
						Send_cmd.run();
					}
				});				
				
				// Mirrors the On handler with "=0"; for example, position 1 sends "atrelay2=0".
				mBtn_off.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									action = a_no_act;
									line_count = 0;
							String str_relay_command = ""; // relay1=1
							
							 if ( iCurrentSelection ==0 )
							 {
							str_relay_command = "atrelay1=0";
							 }
							 if ( iCurrentSelection ==1 )
							 {
							str_relay_command = "atrelay2=0";
							 }
							 if ( iCurrentSelection ==2 )
							 {
							str_relay_command = "atrelay3=0";
							 }
							 if ( iCurrentSelection ==3 )
							 {
							str_relay_command = "atrelay4=0";
							 }
							 if ( iCurrentSelection ==4 )
							 {
							str_relay_command = "atrelay5=0";
							 }
								
								mBTSocket.getOutputStream().write(str_relay_command.getBytes());
								mBTSocket.getOutputStream().write(0x0A);
								mBTSocket.getOutputStream().write(0x0D);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
								}
						});
						Send_cmd.run();
					}
				});
// Port spinner positions 0 to 5 give "atport1=1" to "atport6=1"; any other position sends only the
// line ending.
mBtn_on_p.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									line_count = 0;
							String str_relay_command = ""; // relay1=1
							action = a_no_act;
							 if ( iCurrentSelection_p ==0 )
							 {
							str_relay_command = "atport1=1";
							 }
							 if ( iCurrentSelection_p ==1 )
							 {
							str_relay_command = "atport2=1";
							 }
							 if ( iCurrentSelection_p ==2 )
							 {
							str_relay_command = "atport3=1";
							 }
							 if ( iCurrentSelection_p ==3 )
							 {
							str_relay_command = "atport4=1";
							 }
							 if ( iCurrentSelection_p ==4 )
							 {
							str_relay_command = "atport5=1";
							 }
							 if ( iCurrentSelection_p ==5 )
							 {
							str_relay_command = "atport6=1";
							 }
							
								mBTSocket.getOutputStream().write(str_relay_command.getBytes());
								mBTSocket.getOutputStream().write(0x0A);
								mBTSocket.getOutputStream().write(0x0D);
							} catch (Exception e) {
								e.printStackTrace();
							}
								}
						});
						Send_cmd.run();
					}
				});
				
				
					// Mirrors the port On handler with "=0"; for example, position 5 sends
					// "atport6=0".
					mBtn_off_p.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									action = a_no_act;
									line_count = 0;
									String str_relay_command = ""; // relay1=1
							
									 if ( iCurrentSelection_p ==0 )
									 {
									str_relay_command = "atport1=0";
									}
									 if ( iCurrentSelection_p ==1 )
									 {
									str_relay_command = "atport2=0";
									 }
									 if ( iCurrentSelection_p ==2 )
									 {
									str_relay_command = "atport3=0";
									 }
									 if ( iCurrentSelection_p ==3 )
									 {
									str_relay_command = "atport4=0";
									 }
									 if ( iCurrentSelection_p ==4 )
									 {
									str_relay_command = "atport5=0";
									 }
									 if ( iCurrentSelection_p ==5 )
									 {
									str_relay_command = "atport6=0";
									 }
								
								mBTSocket.getOutputStream().write(str_relay_command.getBytes());
								mBTSocket.getOutputStream().write(0x0A);
								mBTSocket.getOutputStream().write(0x0D);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
								}
						});
						Send_cmd.run();
					}
				});
				// Sends the phone's current time, such as "attime=14:03:09", with a_no_act, and
				// then queries it back so that mTxtTime shows what the device now holds.
				mBtn_set_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								 try {
									 line_count = 0;
									 	Calendar c = Calendar.getInstance();
									 	 // HH gives a zero-padded 24-hour hour, and
									 	 // Calendar.getInstance uses the default time zone, so the
									 	 // device is set to local phone time.
									 	 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
									 	String strDate = sdf.format(c.getTime());									 		 
										String str_timer = "attime=" +  strDate;
										
										action = a_no_act;
										mBTSocket.getOutputStream().write(str_timer.getBytes());
										mBTSocket.getOutputStream().write(0x0A); //  \n
										mBTSocket.getOutputStream().write(0x0D); // CR
										
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								 // The one-second sleep runs on this thread of its own. It separates
								 // the set from the query, so that line_count and action for the
								 // query are not in place while the set's reply arrives.
								 try {
					        		  Thread.sleep(1000);
										line_count = 0;
									 		 
										String str_timer = "attime?";
										
										action = a_get_time;
										mBTSocket.getOutputStream().write(str_timer.getBytes());
										mBTSocket.getOutputStream().write(0x0A); //  \n
										mBTSocket.getOutputStream().write(0x0D); // CR
										
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
						});
						Send_cmd.start();
					}
				});
				// With a_get_time, commands() shows the parsed reply in mTxtTime after "Time:".
				mBtn_get_time.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								 try {
									 line_count = 0;
								 		 
									String str_timer = "attime?";
									
									action = a_get_time;
									mBTSocket.getOutputStream().write(str_timer.getBytes());
									mBTSocket.getOutputStream().write(0x0A); //  \n
									mBTSocket.getOutputStream().write(0x0D); // CR
									
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
						});
						Send_cmd.run();
					}
				});
				// With a_get_temp, commands() shows the reply in mTxtTemp, cut to one decimal
				// place.
				mBtn_get_temp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					

						Thread Send_cmd = new Thread(new Runnable() {
							@Override
							public void run() {
								 try {
									 line_count = 0;
									String str_timer = "attemp?";									
									action = a_get_temp;
									mBTSocket.getOutputStream().write(str_timer.getBytes());
									mBTSocket.getOutputStream().write(0x0A); //  \n
									mBTSocket.getOutputStream().write(0x0D); // CR
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
						});
						Send_cmd.run();
					}
				});
				// Opening the table starts a chained fetch. Each reply, handled in commands(),
				// stores one value and triggers the next query, through all four values of timers
				// 1 to 9, and the table is shown only after the last one. Closing just hides the
				// table.
				mBtn_timer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {					
						
						if (tbl_timer.getVisibility()!=TableLayout.VISIBLE)
						{
							// show timers
							action = a_get_timer;
							timer_mod = 1;
							 timer_index = 1;
							 progressBar.setVisibility(ProgressBar.VISIBLE);
							 progressBar.setProgress(0);
							pick_timer();
							 
	}else
	{	
		tbl_timer.setVisibility(TableLayout.GONE);
		mBtn_timer.setText("Show Timer");
	}
}
			});
// The name is trimmed first. Fewer than 4 characters shows a toast and sends nothing. Otherwise
// "atname=" plus the name is sent with a_change_setting, whose reply makes commands() disconnect
// and finish the activity.
mBtn_change_name.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
	
		Thread Send_cmd = new Thread(new Runnable() {
				@Override
			       public void run() {
					try {
						line_count = 0;			
					
					String name = "";
					String str_timer = "";
						name= edit_change_name.getText().toString().trim();
						if (name.length()<4)
						{
							Toast.makeText(getApplicationContext(), "Name Laength is short" , Toast.LENGTH_SHORT ).show();
						}
						else
						{
						 	str_timer = "atname="+ name;
							
						 	action = a_change_setting;
														
							mBTSocket.getOutputStream().write(str_timer.getBytes());
							mBTSocket.getOutputStream().write(0x0A); //  \n
							mBTSocket.getOutputStream().write(0x0D); // CR
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
});

					Send_cmd.run();
			     
	}
	
});
		
		// Follows the same rule as the name: trimmed text shorter than 4 characters is refused,
		// and otherwise "atpin=" plus the text is sent with a_change_setting. Inside run(), the
		// local String pass hides the byte-array field of the same name.
		mBtn_change_pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Thread Send_cmd = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							line_count = 0;
							String pass = "";
							String str_timer = "";
							pass = edit_change_pass.getText().toString().trim();
							if (pass.length() < 4) {
								Toast.makeText(getApplicationContext(), "Pin code Laength is short", Toast.LENGTH_SHORT)
										.show();
							} else {
								str_timer = "atpin=" + pass;

								action = a_change_setting;

								mBTSocket.getOutputStream().write(str_timer.getBytes());
								mBTSocket.getOutputStream().write(0x0A); // \n
								mBTSocket.getOutputStream().write(0x0D); // CR

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				Send_cmd.run();

			}

		});
// The picker allows 1 to 99 seconds. On OK the value is stored and padded to two digits, so 7
// becomes "07", and with relay position 0 selected "atrelay1_ondelay=07" is sent. The second
// button only closes the dialog.
mBtn_delay_start.setOnClickListener(new android.view.View.OnClickListener() {
	@Override
	public void onClick(View arg0) {
		final Dialog d = new Dialog(MainActivity.this);
		d.setContentView(R.layout.dialog);
		d.setTitle("Set ON Delay (second)");
		Button b1 = (Button) d.findViewById(R.id.button1);
		Button b2 = (Button) d.findViewById(R.id.button2);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(99);
		np.setMinValue(1);
		np.setValue(delayStart);
		np.setWrapSelectorWheel(false);
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayStart = np.getValue();
				String dly= String.valueOf(delayStart);
				if (delayStart<10)
				{
					dly = "0"+dly;
				}	
				set_delay(1,dly);
				d.dismiss();
				
			}
		});
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				
			}
		});
		d.show();
	}
});		
		
		
		
// Same dialog for the off delay; mode 2 makes set_delay use the "_offdely" key, so 42 with relay
// position 0 sends "atrelay1_offdely=42".
mBtn_delay_stop.setOnClickListener(new android.view.View.OnClickListener() {
	@Override
	public void onClick(View arg0) {
		final Dialog d = new Dialog(MainActivity.this);
		d.setContentView(R.layout.dialog);
		d.setTitle("Set OFF Delay (second)");
		Button b1 = (Button) d.findViewById(R.id.button1);
		Button b2 = (Button) d.findViewById(R.id.button2);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(99);
		np.setMinValue(1);
		np.setValue(delayStop);
		np.setWrapSelectorWheel(false);
		b1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delayStop = np.getValue();
				
				String dly= String.valueOf(delayStop);
				if (delayStop<10)
				{
					dly = "0"+dly;
				}	
				set_delay(2,dly);
				d.dismiss();
			}
		});
		b2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				
			}
		});
		d.show();
	}
});

// get_bt_time(1) reads this button's "HH:mm" text into hour and min, so the picker opens at the
// stored start time. On set, both parts are padded to two digits, so 7 and 5 give "07:05". That
// text goes on the button and to set_timer(1,2,...), which sends "atrelay1_ontime1=07:05" for
// relay position 0.
mBtn_timer1_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 1;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer1_start.setText(_time);

set_timer(1,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});
// Stop-time twin of the handler above: get_bt_time index 2 reads this button, and mode 4 sends an
// "_offtime1=" command with the chosen time.
mBtn_timer1_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		timer_index = 2;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer1_stop.setText(_time);

set_timer(1,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

// The remaining buttons follow one scheme: the start button of timer n uses get_bt_time index 2n-1
// and mode 2, and its stop button uses index 2n and mode 4, so timer 2's start button uses index
// 3.
mBtn_timer2_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 3;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer2_start.setText(_time);

set_timer(2,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer2_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
timer_index = 4;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer2_stop.setText(_time);

set_timer(2,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});


mBtn_timer3_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
timer_index = 5;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer3_start.setText(_time);

set_timer(3,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer3_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 6;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer3_stop.setText(_time);

set_timer(3,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

// Timer 4's start button: index 7 = 2×4-1, and set_timer(4,2,...) sends "atrelayN_ontime4=HH:mm".
mBtn_timer4_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 7;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer4_start.setText(_time);

set_timer(4,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer4_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 8;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer4_stop.setText(_time);

set_timer(4,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer5_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 9;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer5_start.setText(_time);

set_timer(5,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer5_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		timer_index = 10;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer5_stop.setText(_time);

set_timer(5,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer6_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 11;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer6_start.setText(_time);

set_timer(6,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer6_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 12;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer6_stop.setText(_time);

set_timer(6,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer7_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 13;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer7_start.setText(_time);

set_timer(7,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

// Timer 7's stop button: index 14 = 2×7, and mode 4 gives "atrelayN_offtime7=HH:mm".
mBtn_timer7_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 14;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer7_stop.setText(_time);

set_timer(7,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer8_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 15;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer8_start.setText(_time);

set_timer(8,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer8_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 16;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer8_stop.setText(_time);

set_timer(8,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

mBtn_timer9_start.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 17;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer9_start.setText(_time);

set_timer(9,2,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});

// Timer 9's stop button uses index 18, the highest index that get_bt_time maps to a button.
mBtn_timer9_stop.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View arg0) {
		 timer_index = 18;
			get_bt_time(timer_index);

		TimePickerDialog mTimePicker;
mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
@Override
public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
hour = selectedHour;
min = selectedMinute;
String _hour = Integer.toString(hour);
String _min = Integer.toString(min);
if (min<10)
{
	_min ="0"+_min;
}
if (hour<10)
{
	_hour ="0"+_hour;
}
String _time = _hour +":"+ _min ;
	mBtn_timer9_stop.setText(_time);

set_timer(9,4,_time);


					}
}, hour, min, true);
mTimePicker.setTitle("Select Time");
mTimePicker.show();
}
});
		
// Created on the UI thread, so the delayed Runnable runs there and its only work is to start the
// worker thread.
Handler mHandler = new Handler();
// sendData starts on a thread of its own 3 s after onCreate. If the socket is not connected yet,
// both writes throw, the exceptions are only printed, and nothing is retried.
mHandler.postDelayed(new Runnable() {
	@Override
	public void run() {
		new Thread(sendData).start();
	}
}, 3000);
} 
// Requests temperature, then time, once after start-up
private Runnable sendData = new Runnable() {
    @Override
    public void run() {
    	try {
    		line_count = 0;
			String str_timer = "attemp?";
			// action is set before the write, so a reply that comes back at once is already routed
			// to the temperature branch of commands().
			action = a_get_temp;
			mBTSocket.getOutputStream().write(str_timer.getBytes());
			mBTSocket.getOutputStream().write(0x0A); //  \n
			mBTSocket.getOutputStream().write(0x0D); // CR
		} catch (Exception e) {
			e.printStackTrace();
		}
	// The 2 s sleep runs on sendData's own thread, so the UI stays free. It gives the temperature
	// reply time to arrive before action switches to a_get_time.
	try {
		Thread.sleep(2000);
		line_count = 0;
		String str_timer = "attime?";
		action = a_get_time;
		mBTSocket.getOutputStream().write(str_timer.getBytes());
		mBTSocket.getOutputStream().write(0x0A); //  \n
		mBTSocket.getOutputStream().write(0x0D); // CR
	} catch (Exception e) {
		e.printStackTrace();
	}
    	
    }
};
        /**
         * Maps t from 1 to 18 to a button: an odd t is the start button of timer (t+1)/2, and an
         * even t is the stop button of timer t/2, so t=7 reads timer 4's start. The hour comes
         * from the first two characters of the text, and the minutes from characters 3 and 4, so
         * "07:05" gives 7 and 5. Integer.valueOf throws NumberFormatException when those
         * characters are not digits.
         */
        public void get_bt_time(int t) {
    	 
    		String time = "";
if (t  == 1 )
{
	time = mBtn_timer1_start.getText().toString();	
}
if (t  == 2 )
{
	time = mBtn_timer1_stop.getText().toString();	
}

if (t  == 3 )
{
	time = mBtn_timer2_start.getText().toString();	
}
if (t  == 4 )
{
	time = mBtn_timer2_stop.getText().toString();	
}
if (t  == 5 )
{
	time = mBtn_timer3_start.getText().toString();	
}
if (t  == 6 )
{
	time = mBtn_timer3_stop.getText().toString();	
}
if (t  == 7 )
{
	time = mBtn_timer4_start.getText().toString();	
}
if (t  == 8 )
{
	time = mBtn_timer4_stop.getText().toString();	
}
if (t  == 9 )
{
	time = mBtn_timer5_start.getText().toString();	
}
if (t  == 10 )
{
	time = mBtn_timer5_stop.getText().toString();	
}
if (t  == 11 )
{
	time = mBtn_timer6_start.getText().toString();	
}
if (t  == 12 )
{
	time = mBtn_timer6_stop.getText().toString();	
}
if (t  == 13 )
{
	time = mBtn_timer7_start.getText().toString();	
}
if (t  == 14 )
{
	time = mBtn_timer7_stop.getText().toString();	
}
if (t  == 15 )
{
	time = mBtn_timer8_start.getText().toString();	
}
if (t  == 16 )
{
	time = mBtn_timer8_stop.getText().toString();	
}
if (t  == 17 )
{
	time = mBtn_timer9_start.getText().toString();	
}
if (t  == 18 )
{
	time = mBtn_timer9_stop.getText().toString();	
}

// button text is "HH:mm"
String _hour = time.substring(0, 2);
String _min = time.length() >= 5 ? time.substring(3, 5) : time.substring(0, 2);
hour = Integer.valueOf(_hour);
min = Integer.valueOf(_min);
	         }   
/**
 * Builds "atrelay" plus the relay number, then "_ontime" for mod 1 or 2 or "_offtime" for mod 3 or
 * 4, then the timer index. Flag modes 1 and 3 add "_active=" plus _str, and time modes 2 and 4 add
 * "=" plus _str. With relay position 1, set_timer(5,4,"18:30") sends "atrelay2_offtime5=18:30". A
 * mod outside 1 to 4 adds no suffix at all.
 */
public void set_timer(final int index,final int mod ,final String _str) {
	    	
    	 
		Thread Send_cmd = new Thread(new Runnable() {
				@Override
			       public void run() {
					try {
						// action is not changed here, so commands() routes the reply by whatever
						// value the last sender left.
						line_count = 0;						
					
	 					  String str_timer = "atrelay" + Integer.toString(iCurrentSelection+1);
	 					  if (mod==1 || mod==2)
	 					  {
	 					 str_timer = str_timer  + "_ontime" ;
	 					  }
	 					 if (mod==3 || mod==4)
	 					  {
	 					 str_timer = str_timer  + "_offtime" ;
	 					  }
 						 str_timer = str_timer + Integer.toString(index) +"";
 	 					  if (mod==1 || mod==3)
		 					  {
 	 						 str_timer = str_timer   + "_active=" +  _str ;
		 					  }
 	 					  if (mod==2 || mod==4)
		 					  {
		 					 str_timer = str_timer  + "="  + _str ;
		 					  }
	 		
						mBTSocket.getOutputStream().write(str_timer.getBytes());
						mBTSocket.getOutputStream().write(0x0A); //  \n
						mBTSocket.getOutputStream().write(0x0D); // CR
							  
				} catch (Exception e) {
					e.printStackTrace();
				}
					}
			});
			// run() is called directly, so the write happens on the calling thread and no new
			// thread is started. The same holds for every Send_cmd in this class but Set Time's,
			// which is started so that its one-second sleep does not block the UI.
			Send_cmd.run();
	     }
/**
 * Sends "atrelayN_ondelay=" for mod 1 or "atrelayN_offdely=" for mod 2, followed by the padded
 * delay; any other mod gives "atrelayN=" plus the delay. Like set_timer, it leaves action as it
 * was.
 */
public void set_delay(final int mod ,final String delay) {
	Thread Send_cmd = new Thread(new Runnable() {
		  @Override
	       public void run() {
		try {
			line_count = 0;
			String str_timer = "atrelay" + Integer.toString(iCurrentSelection+1);
			if (mod==1)
				  {
				 str_timer = str_timer  + "_ondelay" ;
				  }
			 if (mod==2)
					  {
					 str_timer = str_timer  + "_offdely" ;
					  }
			 str_timer = str_timer  +"="+ delay;
			
					mBTSocket.getOutputStream().write(str_timer.getBytes());
					mBTSocket.getOutputStream().write(0x0A); //  \n
					mBTSocket.getOutputStream().write(0x0D); // CR
						  
				} catch (Exception e) {
					e.printStackTrace();
				}
					}
			});
			Send_cmd.run();
		
}	
/**
 * Applies one fetched value to the row of timer timer_index (1 to 9), chosen by timer_mod. In
 * modes 1 and 3, the text "1" checks the box and enables its time button, and any other text
 * clears both. In modes 2 and 4, the text becomes the button label as it arrived. It changes
 * views, so it must run on the UI thread, and commands() posts it there. An index or mode out of
 * range changes nothing.
 */
public void insert_timer(final String str_revice) {
try
{
	// Timer 1's row; the blocks for timers 2 to 9 repeat it with their own views.
	if (timer_index == 1) // Signal Timer
{
	switch(timer_mod)
	{
	  case 1:	// Signal  Active
		if (str_revice.equals("1"))
		{
			mchk_timer1_start_active.setChecked(true);
			mBtn_timer1_start.setEnabled(true);
		}
		else
		{
			mchk_timer1_start_active.setChecked(false);
			mBtn_timer1_start.setEnabled(false);
		}
	  break;
	  case 2:	// Signal  Start Time
		  // The text is applied before commands() checks its length, so a reply of the wrong
		  // length still appears on the button before the fetch restarts.
		  mBtn_timer1_start.setText(str_revice);
		  break;
	  case 3:	// Signal Stop  Active
		if (str_revice.equals("1"))
		{
			mchk_timer1_stop_active.setChecked(true);
			mBtn_timer1_stop.setEnabled(true);
		}
		else
		{
			
			mchk_timer1_stop_active.setChecked(false);
			mBtn_timer1_stop.setEnabled(false);
		}
	  break;
	  case 4:	// Signal  Stop  Time
		  mBtn_timer1_stop.setText(str_revice);
	  break;
	}
}
	else if (timer_index == 2) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer2_start_active.setChecked(true);
				mBtn_timer2_start.setEnabled(true);
			}
			else
			{
				mchk_timer2_start_active.setChecked(false);
				mBtn_timer2_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer2_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer2_stop_active.setChecked(true);
				mBtn_timer2_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer2_stop_active.setChecked(false);
				mBtn_timer2_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer2_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 3) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer3_start_active.setChecked(true);
				mBtn_timer3_start.setEnabled(true);
			}
			else
			{
				mchk_timer3_start_active.setChecked(false);
				mBtn_timer3_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer3_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer3_stop_active.setChecked(true);
				mBtn_timer3_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer3_stop_active.setChecked(false);
				mBtn_timer3_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer3_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 4) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer4_start_active.setChecked(true);
				mBtn_timer4_start.setEnabled(true);
			}
			else
			{
				mchk_timer4_start_active.setChecked(false);
				mBtn_timer4_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer4_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer4_stop_active.setChecked(true);
				mBtn_timer4_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer4_stop_active.setChecked(false);
				mBtn_timer4_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer4_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 5) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer5_start_active.setChecked(true);
				mBtn_timer5_start.setEnabled(true);
			}
			else
			{
				mchk_timer5_start_active.setChecked(false);
				mBtn_timer5_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer5_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer5_stop_active.setChecked(true);
				mBtn_timer5_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer5_stop_active.setChecked(false);
				mBtn_timer5_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer5_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 6) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer6_start_active.setChecked(true);
				mBtn_timer6_start.setEnabled(true);
			}
			else
			{
				mchk_timer6_start_active.setChecked(false);
				mBtn_timer6_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer6_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer6_stop_active.setChecked(true);
				mBtn_timer6_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer6_stop_active.setChecked(false);
				mBtn_timer6_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer6_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 7) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer7_start_active.setChecked(true);
				mBtn_timer7_start.setEnabled(true);
			}
			else
			{
				mchk_timer7_start_active.setChecked(false);
				mBtn_timer7_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer7_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer7_stop_active.setChecked(true);
				mBtn_timer7_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer7_stop_active.setChecked(false);
				mBtn_timer7_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer7_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 8) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer8_start_active.setChecked(true);
				mBtn_timer8_start.setEnabled(true);
			}
			else
			{
				mchk_timer8_start_active.setChecked(false);
				mBtn_timer8_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer8_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer8_stop_active.setChecked(true);
				mBtn_timer8_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer8_stop_active.setChecked(false);
				mBtn_timer8_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer8_stop.setText(str_revice);
		  break;
		}
	}
	else if (timer_index == 9) // Signal Timer
	{
		switch(timer_mod)
		{
		  case 1:	// Signal  Active
			if (str_revice.equals("1"))
			{
				mchk_timer9_start_active.setChecked(true);
				mBtn_timer9_start.setEnabled(true);
			}
			else
			{
				mchk_timer9_start_active.setChecked(false);
				mBtn_timer9_start.setEnabled(false);
			}
		  break;
		  case 2:	// Signal  Start Time
			  mBtn_timer9_start.setText(str_revice);
			  break;
		  case 3:	// Signal Stop  Active
			if (str_revice.equals("1"))
			{
				mchk_timer9_stop_active.setChecked(true);
				mBtn_timer9_stop.setEnabled(true);
			}
			else
			{
				
				mchk_timer9_stop_active.setChecked(false);
				mBtn_timer9_stop.setEnabled(false);
			}
		  break;
		  case 4:	// Signal  Stop  Time
			  mBtn_timer9_stop.setText(str_revice);
		  break;
		}
	}
}
catch(Exception e)
{
	e.printStackTrace();
}
     
}	
	
/**
 * Sends the query for the value named by timer_mod and timer_index: modes 1 and 3 end in
 * "_active?", and modes 2 and 4 end in "?". With relay position 0, timer_index 2 and timer_mod 4,
 * it sends "atrelay1_offtime2?". It leaves action unchanged, so the caller must already have set
 * a_get_timer for the reply to continue the fetch.
 */
public void pick_timer() {
    	 
    		Thread Send_cmd = new Thread(new Runnable() {
				@Override
			       public void run() {
					try {
						line_count = 0;						
																
				// time
 					  String str_timer = "atrelay" + Integer.toString(iCurrentSelection+1);
 					  if (timer_mod==1 || timer_mod==2)
 					  {
 					 str_timer = str_timer  + "_ontime" ;
 					  }
 					 if (timer_mod==3 || timer_mod==4)
 					  {
 					 str_timer = str_timer  + "_offtime" ;
 					  }
 					 str_timer = str_timer + Integer.toString(timer_index) ;
 					  if (timer_mod==1)
 					  {
 					 str_timer = str_timer   + "_active?" ;
 					  }else if (timer_mod==2)
						  {
 						 str_timer = str_timer   + "?" ;
						  }
 					  else if (timer_mod==3)
 					  {
 					str_timer = str_timer   + "_active?" ;
 					  }else if (timer_mod==4)
 					  {
 					 str_timer = str_timer   + "?" ;
 					  }		
				mBTSocket.getOutputStream().write(str_timer.getBytes());
				mBTSocket.getOutputStream().write(0x0A); //  \n
				mBTSocket.getOutputStream().write(0x0D); // CR
					  
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
		});
		Send_cmd.run();
		}
	

	/**
	 * Returns 1 after copying the six bytes of mPass into pass. If mPass is not exactly six bytes,
	 * it returns 0 and shows a toast with the actual byte count. getBytes uses the platform
	 * default charset, so a non-ASCII character can take more than one byte and change that count.
	 */
	private int get_pass() {
		int ret = 0;
		 
		byte[] byte_pass = mPass.toString().getBytes();
		if (byte_pass.length != 6) 
			{
			Toast.makeText(getApplicationContext(), "Password Error!" + Integer.toString( byte_pass.length) , Toast.LENGTH_SHORT ).show();
			}
		else
		{
			pass[0] = byte_pass[0];
			pass[1] = byte_pass[1];
			pass[2] = byte_pass[2];
			pass[3] = byte_pass[3];
			pass[4] = byte_pass[4];
			pass[5] = byte_pass[5];
			ret =1;
		}
		

		return ret;
	}
	


    /**
     * Sends a single temperature query on the calling thread, with the same reset-then-route order
     * as the first half of sendData.
     */
    private void Startup_processes2() {
		Thread Send_cmd = new Thread(new Runnable()
		{
			@Override
		       public void run() {
				try {
					line_count = 0;
					String str_timer = "attemp?";
					action = a_get_temp;
					mBTSocket.getOutputStream().write(str_timer.getBytes());
					mBTSocket.getOutputStream().write(0x0A); // \n
					mBTSocket.getOutputStream().write(0x0D); // CR
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
					}
			});
			Send_cmd.run();

	}


	
	private void msg(String s)
	{
		Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Closes the link whenever the activity leaves the foreground. DisConnectBT clears
	 * mIsBluetoothConnected, so onResume connects again, unless the disconnect was user-initiated,
	 * in which case the activity finishes.
	 */
	@Override
	protected void onPause() {
		if (mBTSocket!=null && mIsBluetoothConnected)
		{
		new DisConnectBT().execute();
		}
		super.onPause();
	}

	/**
	 * Reconnects only when there is no socket, the last connect did not complete, or a disconnect
	 * has begun.
	 */
	@Override
	protected void onResume() {
		if (mBTSocket == null || !mIsBluetoothConnected) {
			// ConnectBT shows a progress dialog, connects in the background, and on failure
			// finishes the activity.
			new ConnectBT().execute();
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Stops the reader and closes the socket off the UI thread. The reader sees bStop only at its
	 * next loop check, up to about 100 ms later. If the socket closes while the reader is inside a
	 * read, the reader's IOException is printed and its thread ends.
	 */
	private class DisConnectBT extends AsyncTask<Void, Void, Void> {		
		@Override
		protected void onPreExecute() {			
			// Cleared at once, so that a resume before this task ends starts a new connect.
			mIsBluetoothConnected = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing the reference lets the next successful ConnectBT start a fresh reader.
			if (mReadThread != null) {
				mReadThread.stop();
				mReadThread = null;
			}
			try {
				mBTSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mIsBluetoothConnected = false;
			// Only a disconnect the user asked for, or one after a name or pin change, ends the
			// activity; a disconnect caused by onPause leaves it open for onResume to reconnect.
			if (mIsUserInitiatedDisconnect) {
				
				finish();
			}
		}

	}

	private class ConnectBT extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts true and is cleared only by an IOException during connect, so onPostExecute
		 * chooses between finishing and starting the reader.
		 */
		private boolean mConnectSuccessful = true; 

		@Override
		protected void onPreExecute() {
		progressDialog = ProgressDialog.show(MainActivity.this,"Hold on", "Connecting");
			
		}
		
		@Override
		protected Void doInBackground(Void... devices) {

			try {
				// Skipped when a socket exists and is still flagged as connected, so running the
				// task again does not open a second connection.
				if (mBTSocket == null || !mIsBluetoothConnected) {
					// An insecure RFCOMM socket does not require an authenticated link key; the
					// UUID from the intent selects the service record on the device.
					mBTSocket = mDevice.createInsecureRfcommSocketToServiceRecord(mDeviceUUID);

					// Discovery is cancelled before connect() because an ongoing discovery slows
					// down a connection attempt.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					mBTSocket.connect(); 
				}
			} catch (IOException e) {
				e.printStackTrace();
				mConnectSuccessful = false;
				// The socket that failed to connect is closed before the activity finishes.
				try {
					if (mBTSocket != null) {
						mBTSocket.close();
					}
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			return null;
		}
		 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			          
			// On failure, a long toast is shown and the activity finishes; the progress dialog is
			// still dismissed after this branch.
			if (!mConnectSuccessful) { 
				Toast.makeText( getApplicationContext(),
						"Could not connect to device. Is it a Serial device? Also check if the UUID is correct in the settings", Toast.LENGTH_LONG).show();
				finish();
			} else {
				msg("Connected to device");
				mIsBluetoothConnected = true;
				// The ReadInput constructor starts its own thread, so creating the object is
				// enough to begin reading.
				mReadThread = new ReadInput(); // Kick off input reader
			}

			progressDialog.dismiss();
		}

	}   

	/**
	 * Each instance owns one thread, started in its constructor; stop() only sets a flag that the
	 * loop checks, so the thread ends after its current pass.
	 */
	private class ReadInput implements Runnable {

		private boolean bStop = false;
		private Thread t;

		public ReadInput() {
			t = new Thread(this, "Input Thread");
			t.start();
		}

		public boolean isRunning() {
			return t.isAlive();
		}

		/**
		 * Polls the socket every 100 ms and assembles bytes into recive_buffer until a CR arrives.
		 * It runs on its own thread, so commands() posts what changes views to the UI thread.
		 */
		@Override
		public void run() {			
			try {
				InputStream inputStream = mBTSocket.getInputStream();
				while (!bStop) {
				    // A fresh, zeroed buffer on each pass: entries beyond what read() filled stay
				    // 0, and zero bytes never advance recive_index, so scanning all 256 entries
				    // adds nothing to the line.
				    byte[] buffer = new byte[256];
					
					// available() is checked first, so read() is only called when data is waiting
					// and the loop returns to its bStop check.
					if (inputStream.available() > 0) {
						inputStream.read(buffer);
						// the reply is taken from the second CR-terminated line
						for (int i = 0; i < buffer.length; i++) {
							// Worked example: after a CR, recive_index is 0, so for the bytes X,
							// '2', '3', '.', '5', CR, the byte X lands at 0, the digits at 1 to 4
							// and the CR at 5. At that CR the String takes 4 bytes from index 1,
							// giving "23.5".
							if (recive_index < recive_buffer.length) {
								recive_buffer[recive_index] = buffer[i];
							}
							if ( buffer[i] == 0x0D) 
							{	
								line_count++;
								if (line_count == 2)
								{
								// Index 0, the first byte after the previous CR, is left out, and
								// so is the CR itself. Math.max keeps the length at 0 when a CR
								// follows another CR directly.
								str_recive_buffer = new String(recive_buffer,1,Math.max(0, recive_index-1));
								// commands() runs on this reader thread and routes the reply by
								// action as it stands at this moment.
								commands();
								// -1 combined with the increment below makes the next byte go to
								// index 0. Later CRs push line_count past 2, so no further line is
								// parsed until a sender resets it.
								recive_index=-1;
								}
								else 
								{
									recive_index=-1; 
								}
							}
							// Zero bytes are stored but do not advance the index, so the next byte
							// overwrites them; once the buffer is full the index stays at its
							// length.
							if (buffer[i] != 0 && recive_index < recive_buffer.length) {
								recive_index++;
							}
						}
					}
					// The 100 ms sleep sets the polling rate and is the point where a stop request
					// takes effect.
					Thread.sleep(100);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				}
		}
		/**
		 * Called on the reader thread once a reply is in str_recive_buffer. Each branch posts its
		 * view work to the UI thread through a view's post(). The posted Runnables read
		 * str_recive_buffer when they run, not when they are posted.
		 */
		public void commands()
		{
			if (action == a_get_time) {
				mTxtTime.post(new Runnable() {
				@Override
				public void run() {
				 	mTxtTime.setText("Time:" + str_recive_buffer);	
				}
				});	
			}
			if (action == a_get_temp) {
				mTxtTemp.post(new Runnable() {
				@Override
				public void run() {			 	
					
					// Keeps one digit after the decimal point. For example, "23.456" is shown as
					// "Temp:23.4", and "23.4" is shown whole because id+2 is not less than its
					// length. A reply with no decimal point, such as "23", is shown whole too.
					int id = str_recive_buffer.indexOf('.');
					if (id >= 0 && id+2 < str_recive_buffer.length())
					{
					mTxtTemp.setText("Temp:" + str_recive_buffer.substring(0, id+2));	
					}
					else
					{
						mTxtTemp.setText("Temp:" + str_recive_buffer );		
					}
				}
				});	
			}
			// A reply to atname or atpin tells the user to pair the device again, and then
			// disconnects with the user-initiated flag set, so the activity finishes.
			if (action == a_change_setting) {
				mTxtTemp.post(new Runnable() {
				@Override
				public void run() {			 	
					
					Toast.makeText(getApplicationContext(), "Remove Bluetooth Device from list And add again!" , Toast.LENGTH_LONG ).show();
					 mIsUserInitiatedDisconnect = true;
						new DisConnectBT().execute();
				}
				});	
				
			
			}
			
			// A timer_index below 10 means values of timers 1 to 9 are still due. The reply to the
			// query sent after timer 9's last value arrives with timer_index 10, and it only
			// reveals the table.
			if (action == a_get_timer) {
				if (timer_index<10)
				{
					// Views may only be changed on the UI thread, so this step runs there, and
					// the next query is sent from there.
					tbl_timer.post(new Runnable() {
						@Override
						public void run() {
					int ok = 0;
					insert_timer(str_recive_buffer);
					// A start- or stop-time reply must be exactly 5 characters, as in "07:05". An
					// active-flag reply (modes 1 and 3) must be exactly 1 character. Any other
					// length sets ok to 1.
					if (timer_mod == 2 || timer_mod == 4 )
					{
						if (str_recive_buffer.length()!=5) // 00:00
						{
							ok = 1;
						}
					}
						if (timer_mod==1 || timer_mod==3)
						{
							if (str_recive_buffer.length()!=1)
							{
								ok = 1;
								}
						}
					// A valid value moves to the next mode, and after mode 4 to mode 1 of the next
					// timer, so (3,4) becomes (4,1). An invalid value restarts the whole fetch at
					// (1,1).
					if (ok ==0)
					{
						if (timer_mod<4)
						{
							timer_mod++;
						}else
						{
							timer_index++;
							timer_mod = 1;
						}
					}
					else
					{
						timer_index = 1;
						timer_mod = 1;
					}
					// Progress is index×10 + mode×2: (4,1) gives 42, and the step after timer 9
					// gives 10×10+1×2 = 102.
					progressBar.setProgress((timer_index*10)+(timer_mod*2));
					// Runs on the UI thread with the updated pair; action is still a_get_timer, so
					// the reply to this query returns to this branch.
					pick_timer();
						}
					});
				}
				else
				{   // finished
					// Shows the filled table, restores the button text and hides the progress bar;
					// timer_index stays at 10 until the next fetch sets it to 1.
					tbl_timer.post(new Runnable() {
						@Override
						public void run() {							
							tbl_timer.setVisibility(TableLayout.VISIBLE);
							mBtn_timer.setText("Hide Timers Menu");
							progressBar.setVisibility(ProgressBar.GONE);
								
						}
						});	
				}
			}
								
		}		
		
		/**
		 * Only sets the flag; the loop exits after its current pass and sleep, and the socket is
		 * left open for DisConnectBT to close.
		 */
		public void stop() {
			bStop = true;
		}

	}
	/**
	 * Shows a progress dialog, sends a temperature query in the background, and dismisses the
	 * dialog as soon as the write returns; the reply is handled separately by the reader.
	 */
	private class Startup_processes extends AsyncTask<Void, Void, Void> {
		private boolean mConnectSuccessful = true; 

		@Override
		protected void onPreExecute() {
		progressDialog = ProgressDialog.show(MainActivity.this,"Get Temp & Time", "Get data");
			
		}
		
		@Override
		protected Void doInBackground(Void... devices) {
	
			try {
				// Same order as the other senders: line_count and action are set before the write,
				// so the reader parses the right line and sends it to the temperature branch.
				line_count = 0;
				String str_timer = "attemp?";
				action = a_get_temp;
				mBTSocket.getOutputStream().write(str_timer.getBytes());
				mBTSocket.getOutputStream().write(0x0A); // \n
				mBTSocket.getOutputStream().write(0x0D); // CR
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
		}

	}   
 
}
