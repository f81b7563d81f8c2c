/*
 * Lets the user back up the SfaSystem.db database to a SOAP web service, list the backups the
 * service holds for the current DSRCODE, and restore one of them into the local database
 * directory. A backup copies the database into an excel folder in internal storage, zips it as
 * DSRCODE_timestamp.zip and uploads it Base64-encoded. A successful upload deletes the local zip
 * and reloads the list. Network work runs on worker threads that report back through handler
 * message codes 0 to 5, which open or close the two progress dialogs from onCreateDialog and show
 * toasts. The adapter shows each server file name as a formatted backup time plus a relative-age
 * label.
 */
package com.calsalix.sfa.activity.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.URLUtil;
import com.calsalix.sfa.common.sync.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import sun.misc.BASE64Encoder;

public class ExcelExportAct extends BaseActivity {
	private Button back, backup;
	private ListView listFile;
	private ArrayList<String> files;
	private ItemAdapter fileAdapter;
	private String upLoadPath,zipName,serviceURL;
	/**
	 * Runs on the UI thread, so worker threads post codes here instead of touching views. Codes 2
	 * and 3 open dialogs 1 and 2. Codes 0 and 1 close dialog 1, and codes 4 and 5 close dialog 2,
	 * each with a toast. dismissDialog expects that dialog to have been shown first through
	 * showDialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Refreshes the list even when no new rows arrived, for example after a restore,
				// which also reports through codes 0 and 1.
				fileAdapter.notifyDataSetChanged();
				dismissDialog(1);
				Toast.makeText(ExcelExportAct.this, "\u83b7\u53d6\u6570\u636e\u6210\u529f", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				fileAdapter.notifyDataSetChanged();
				dismissDialog(1);
				Toast.makeText(ExcelExportAct.this, "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				showDialog(1);
				break;
			case 3:
				showDialog(2);
				break;
			case 4:
				Toast.makeText(ExcelExportAct.this, "\u4e0a\u4f20\u6570\u636e\u6210\u529f", Toast.LENGTH_SHORT)
						.show();
				dismissDialog(2);
				break;
			case 5:
				Toast.makeText(ExcelExportAct.this, "\u4e0a\u4f20\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT)
						.show();
				dismissDialog(2);
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moremain_export);
		// The service URL is read once here and reused by every later upload and list call on this
		// activity.
		serviceURL=Common.getDMSWebServiceUrl(this);
		// Zips waiting to be uploaded live here until an upload succeeds. A failed upload leaves
		// its zip in this folder.
		upLoadPath = getFilesDir() + "/excel/";
		if(!new File(upLoadPath).exists())new File(upLoadPath).mkdirs();
		back = (Button) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_set_as_via_pt);
		backup = (Button) findViewById(R.id.backup);
		listFile = (ListView) findViewById(R.id.listfile);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is DSRCODE, an underscore, then a timestamp. getTime later parses the
				// part after the first underscore, so that layout has to stay in step with it.
				zipName = DataSource.getValue(ExcelExportAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)+ "_"+ Common.getTimestampStr() + ".zip";
				Toast.makeText(ExcelExportAct.this, "\u6b63\u5728\u538b\u7f29\u6570\u636e,\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
				// The copy and the zip run on the UI thread before upLoadDB starts its worker. If
				// either step returns false, nothing is uploaded and no further message appears.
				if(Common.copyFile(getDatabasePath("SfaSystem.db"), new File(upLoadPath+"SfaSystem.db"))){
					if (Common.zip(upLoadPath+"SfaSystem.db",upLoadPath+zipName)) {
						// Only the temporary database copy is deleted here. The zip stays until
						// the server confirms it.
						new File(upLoadPath+"SfaSystem.db").delete();
						upLoadDB(new File(upLoadPath+zipName)); 
					}
				}
			}
		});
		files = new ArrayList<String>();
		fileAdapter = new ItemAdapter(files, this);
		listFile.setAdapter(fileAdapter);
	}

	protected void onResume() {
		super.onResume();
		// The server list is fetched again each time the activity comes to the foreground,
		// including the first time after onCreate.
		getFileList();
	};

	/**
	 * Both ids build a non-cancelable spinner, so the dialog only closes when the handler
	 * dismisses it. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		switch (id) {
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("\u6b63\u5728\u4e0b\u8f7d\u6570\u636e");
			progressDialog.setMessage("\u8bf7\u7a0d\u5019...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		case 2:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("\u6b63\u5728\u4e0a\u4f20\u6570\u636e");
			progressDialog.setCancelable(false);
			progressDialog.setMessage("\u8bf7\u7a0d\u5019...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		}
		return progressDialog;
	};

	/**
	 * Reads the whole file into memory, sends it with the DSRCODE and file name to
	 * UploadUserDatabaseFile, and reports 4 on success or 5 on failure.
	 */
	public void upLoadDB(final File f) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(3);
				SoapObject request = new SoapObject(
						"http://tempuri.org/", "UploadUserDatabaseFile");
				request.addProperty("base64BinaryTxt",encode2base64(f));
				request.addProperty(
						"dsrCode",
						DataSource.getValue(ExcelExportAct.this, "DSRCODE",
								DataSource.DSRCODE_VALUE));
				request.addProperty("fileName", f.getName());
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet makes ksoap2 serialize the request in the form expected by a .NET
				// (ASP.NET) service.
				envelope.dotNet = true;
				envelope.bodyOut = request;
				HttpTransportSE se = new HttpTransportSE(serviceURL);
				try {
					se.call(
							"http://tempuri.org/UploadUserDatabaseFile",
							envelope);
					// Success is an empty response body, which ksoap2 renders as "anyType{}". Any
					// other response, including null, counts as a failure.
					if (envelope.getResponse() != null&&envelope.getResponse().toString().equals("anyType{}")) {
					handler.sendEmptyMessage(4);
					f.delete();
					// Starts a second worker, which sends code 2 and so opens dialog 1 just as
					// dialog 2 is being closed.
					getFileList();
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Asks GetUserDatabaseFileList for this DSRCODE's backups and replaces the displayed rows with
	 * the result, newest first.
	 */
	public void getFileList() {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(2);
				SoapObject request = new SoapObject(
						"http://tempuri.org/", "GetUserDatabaseFileList");
				request.addProperty(
						"dsrCode",
						DataSource.getValue(ExcelExportAct.this, "DSRCODE",
								DataSource.DSRCODE_VALUE));
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.bodyOut = request;
				System.out.println(serviceURL);
				HttpTransportSE se = new HttpTransportSE(serviceURL);
				try {
					se.call(
							"http://tempuri.org/GetUserDatabaseFileList",
							envelope);
					// An empty or "anyType{}" response leaves the current rows untouched, but code
					// 0 is still sent, so the user still sees the success toast.
					if (envelope.getResponse() != null&&!envelope.getResponse().toString().equals("anyType{}")) {
						final ArrayList<String> rows = new ArrayList<String>();
						// The response is one string of names joined by "#". Walking it backwards
						// turns "a#b#c" into the rows c, b, a.
						String[] file = envelope.getResponse().toString()
								.split("#");
						for (int i = file.length - 1; i > -1; i--) {
							rows.add(file[i]);
						}
						// The shared files list is changed only on the UI thread, because the
						// adapter reads it from there.
						runOnUiThread(new Runnable() {
							public void run() {
								files.clear();
								files.addAll(rows);
								fileAdapter.notifyDataSetChanged();
							}
						});
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	private class ItemAdapter extends BaseAdapter {
		private ArrayList<String> files;
		private Context context;

		public ItemAdapter(ArrayList<String> files, Context context) {
			super();
			this.files = files;
			this.context = context;
		}

		public int getCount() {
			return files.size();
		}

		public String getItem(int position) {
			return files.get(position);
		}

		/**
		 * Returns two strings: index 0 is the backup time as yyyy-MM-dd HH:mm:ss, and index 1 is a
		 * relative label. The time is taken from the first 14 characters after the first
		 * underscore, parsed as yyyyMMddHHmmss.
		 */
		public String[] getTime(int position) {
		String[] time = new String[2];
		String temp = getItem(position).split("_")[1].substring(0, 14);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		Date now = new Date();
		try {
			date = sdf.parse(temp);
			// The checks go from coarse to fine. A different year gives one label and a different
			// month another. Within the same month, a day gap of 0, 1 or 2 picks a specific label,
			// and any other gap falls to the generic month label. Comparisons use the deprecated
			// local-time Date getters.
			if (date.getYear() != now.getYear())
				time[1] = "\u65f6\u95f4\u4e45\u8fdc";
			else if (date.getMonth() != now.getMonth())
				time[1] = "\u672c\u5e74";
			else {
				if (date.getDate() - now.getDate() == 0)
					time[1] = "\u4eca\u5929";
				else if (now.getDate() - date.getDate() == 1)
					time[1] = "\u6628\u5929";
				else if (now.getDate() - date.getDate() == 2)
					time[1] = "\u524d\u5929";
				else
					time[1] = "\u672c\u6708";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time[0] = sdf1.format(date);
		return time;
	}
		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through a ViewHolder stored as the view tag. Alternate rows get different
		 * backgrounds, chosen by whether the position is odd.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.filesitem, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				holder.position = position;
			} else
				holder = (ViewHolder) convertView.getTag();
				// The holder's position is updated on every bind, because the restore listener
				// reads this field and not the position the row was first inflated for.
				holder.position = position;
			holder.time.setText(getTime(holder.position)[0]);
			holder.title.setText(getTime(holder.position)[1]);
			if (position % 2 != 0)
			convertView
					.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
			else
			convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
			return convertView;

		}

		/**
		 * Holds the row's views and the position it currently shows. Its restore button asks for
		 * confirmation and then restores that row's file.
		 */
		private class ViewHolder {
			TextView title, time;
			LinearLayout ll_export;
			Button restore;
			int position;

			public ViewHolder(View v) {
				title = (TextView) v.findViewById(R.id.title);
				time = (TextView) v.findViewById(R.id.time);
				restore = (Button) v.findViewById(R.id.restore);
				restore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The warning shows the backup time of the row's current position, so a
						// recycled row names the file it now displays.
						new AlertDialog.Builder(context).setTitle("\u8b66\u544a").setMessage("\u5907\u4efd\u65f6\u95f4:\n"+getTime(position)[0]+"\n\u6570\u636e\u6062\u590d\u524d,\u8bf7\u786e\u4fdd\u5f53\u524d\u6570\u636e\u5df2\u5907\u4efd\n\u6062\u590d\u8bf7\u6309\u786e\u5b9a").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread() {
									public void run() {
										handler.sendEmptyMessage(2);
										// Downloads the zip into the cache directory. The result
										// of the download is not checked here, so only an
										// exception from the unzip or the delete below sends code
										// 1.
										URLUtil.doGetFile("http://"+Common.getDmsHost(context) + "/MobileSyncDataFiles/Uploads/DatabaseFile/"+ DataSource.getValue(ExcelExportAct.this, "DSRCODE",DataSource.DSRCODE_VALUE) + "/" + getItem(position),	context.getCacheDir() + "/" + getItem(position));
										try {
											// Unpacks into the directory that holds SfaSystem.db,
											// so the archive's entries land beside the live
											// database.
											ZipUtils.upzip(context.getCacheDir() + "/"+ getItem(position), getDatabasePath("SfaSystem.db").getParent());
											new File(context.getCacheDir() + "/"+ getItem(position)).delete();
										} catch (Exception e) {
											handler.sendEmptyMessage(1);
											e.printStackTrace();
											return;
										}
										handler.sendEmptyMessage(0);
									};
								}.start();
							}
						}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				});
			}
		}
	}
	/**
	 * Reads the file in 1024-byte chunks into memory and returns one Base64 string. Returns null
	 * if the file cannot be opened or read.
	 */
	private String encode2base64(File file) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int count = 0;
			while ((count = fis.read(buff)) >= 0) {
				baos.write(buff, 0, count);
			}
			BASE64Encoder encode = new BASE64Encoder();
			return encode.encode(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
