/*
 * Loads a book catalogue from a SOAP web service, lists it, and downloads a tapped book's PDF and
 * cover into app storage and the local library database. onCreate wires the buttons and search
 * field, loads the uids already in the library into DataManager, then calls books(). books()
 * clears the shared DataManager book list and starts PrepareTask. That task runs prepareXml off
 * the UI thread, choosing a request body from the flags isFilter, chooser, isCancelButton and
 * isSearchButton, and parsing the reply into DataManager. prepareArray then binds that list on the
 * UI thread. Each handler must set its flags and criteria before calling books(), because
 * prepareXml reads them later.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentador.must.R;
import com.lorlezo.core.xml.XmlDomHolder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ActivityStore extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Replaced by prepareArray each time results arrive; onDestroy clears its image cache.
	 */
	LazyAdapter adapter;
	/**
	 * Opened for writing in heapUID and closed only in onDestroy.
	 */
	private SQLiteAdapter mySQLiteAdapter;
	Cursor cursor;
	Button btnlib, btnfilter, btnfilterCancel, btnX;
	EditText etext;
	ListView lv;
	/**
	 * month and day start null, so the first time year() runs it leaves those pickers at index 0.
	 * year starts as the current calendar year.
	 */
	String month, day, year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	/**
	 * subChosedDate holds the date filter as yyyy, yyyyMM or yyyyMMdd and is built by showDate.
	 * catid holds the category filter. chooser picks between them in prepareXml: true sends the
	 * category, false sends the date.
	 */
	private String subChosedDate, catid;
	private boolean chooser;
	private final String SERVER_URL = "http://soap.example/Service/service.asmx";
	private final String SOAP_ACTION = "http://service.example/MonStatStartUpNew";
	private final String SOAP_ACTION_S = "http://service.example/MonStatSearch";
	private final String username = "USERNAME_PLACEHOLDER";
	private final String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Complete request for the unfiltered list, used when nothing narrows the search and after a
	 * cancel.
	 */
	String soapBodymessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n<soap12:Body>\n<MonStatStartUpNew xmlns=\"http://service.example/\">\n<request>request cat_id=0 device_type=2></request>\n</MonStatStartUpNew>\n</soap12:Body>\n</soap12:Envelope>";
	/**
	 * soapBodymessage1 + criteria + soapBodymessage2 forms a filtered request, e.g. "category:" +
	 * catid or "date:" + subChosedDate.
	 */
	String soapBodymessage1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n<soap12:Body>\n<MonStatStartUpNew xmlns=\"http://service.example/\">\n<request>request cat_id=0 device_type=";
	String soapBodymessage2 = "></request>\n</MonStatStartUpNew>\n</soap12:Body>\n</soap12:Envelope>";
	/**
	 * callSOAPServer recognises a search request by this prefix and sends the search SOAP action
	 * for it, so search bodies must start with it.
	 */
	String soapBodymessageSearch1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n<soap12:Body>\n<MonStatSearch xmlns=\"http://service.example/\">\n<request>request search_txt=";
    String soapBodymessageSearch2 = " d=2></request>\n</MonStatSearch>\n</soap12:Body>\n</soap12:Envelope>";
    private String searchedValue;
	
    private String modifiedMonth, modifiedDay;
    /**
     * Read later by prepareXml on the background thread. prepareXml resets isCancelButton and
     * isSearchButton after use; isFilter is cleared only by the last item of the filter() dialog.
     */
    private boolean isFilter = false, isSearchButton = false, isCancelButton = false;

	/**
	 * Fills values1 with the 26 strings "1990" to "2015".
	 */
	private void Year() {
		values1 = new String[26];
		values1[0] = "1990";
		values1[1] = "1991";
		values1[2] = "1992";
		values1[3] = "1993";
		values1[4] = "1994";
		values1[5] = "1995";
		values1[6] = "1996";
		values1[7] = "1997";
		values1[8] = "1998";
		values1[9] = "1999";
		values1[10] = "2000";
		values1[11] = "2001";
		values1[12] = "2002";
		values1[13] = "2003";
		values1[14] = "2004";
		values1[15] = "2005";
		values1[16] = "2006";
		values1[17] = "2007";
		values1[18] = "2008";
		values1[19] = "2009";
		values1[20] = "2010";
		values1[21] = "2011";
		values1[22] = "2012";
		values1[23] = "2013";
		values1[24] = "2014";
		values1[25] = "2015";
	}

	String[] values1;

	/**
	 * Index i holds month i for i from 1 to 12, so a picker index equals the month number. Index 0
	 * is the non-numeric entry that showDate treats as "no month limit".
	 */
	private void Month() {
		values2 = new String[13];
		values2[0] = "Бүх";
		values2[1] = "1";
		values2[2] = "2";
		values2[3] = "3";
		values2[4] = "4";
		values2[5] = "5";
		values2[6] = "6";
		values2[7] = "7";
		values2[8] = "8";
		values2[9] = "9";
		values2[10] = "10";
		values2[11] = "11";
		values2[12] = "12";
	}

	String[] values2;

	/**
	 * Same layout as Month: index i is day i for 1 to 31, and index 0 is the no-limit entry.
	 */
	private void Day() {
		values3 = new String[32];
		values3[0] = "Бүх";
		values3[1] = "1";
		values3[2] = "2";
		values3[3] = "3";
		values3[4] = "4";
		values3[5] = "5";
		values3[6] = "6";
		values3[7] = "7";
		values3[8] = "8";
		values3[9] = "9";
		values3[10] = "10";
		values3[11] = "11";
		values3[12] = "12";
		values3[13] = "13";
		values3[14] = "14";
		values3[15] = "15";
		values3[16] = "16";
		values3[17] = "17";
		values3[18] = "18";
		values3[19] = "19";
		values3[20] = "20";
		values3[21] = "21";
		values3[22] = "22";
		values3[23] = "23";
		values3[24] = "24";
		values3[25] = "25";
		values3[26] = "26";
		values3[27] = "27";
		values3[28] = "28";
		values3[29] = "29";
		values3[30] = "30";
		values3[31] = "31";
	}

	String[] values3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.store);

		btnlib = (Button) findViewById(R.id.button1);
		btnlib.setOnClickListener(this);
		btnfilter = (Button) findViewById(R.id.btnFilter);
		btnfilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// filter() only shows a dialog, so isFilter is already true when the user picks a
				// category or date and that handler calls books().
				filter();
				isFilter = true;
			}

		});
		btnfilterCancel = (Button) findViewById(R.id.btnFilterCancel);
		btnfilterCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// prepareXml sends the unfiltered request last when this flag is set, so its reply
				// replaces any filtered result even though isFilter may still be true.
				isCancelButton = true;
				books();
				btnfilter.setText("Шүүлтүүр");
				btnfilterCancel.setVisibility(View.GONE);
			}

		});
		btnX = (Button) findViewById(R.id.editText1Cancel);
		btnX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isCancelButton = true;
				books();
				etext.setText("");
				btnfilter.setText("Шүүлтүүр");
				btnfilterCancel.setVisibility(View.GONE);
				btnX.setVisibility(View.GONE);
			}

		});
		etext = (EditText) findViewById(R.id.editText1);
		etext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnX.setVisibility(View.VISIBLE);
			}

		});
		// On the keyboard's search action, this stores the text and sets isSearchButton before
		// reloading. prepareXml runs the search request after every other branch, so the search
		// result is the one shown.
		etext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// search pressed
					searchedValue = etext.getText().toString();
					btnfilter.setText("Шүүлтүүр");
					isSearchButton = true;
					books();
					btnfilterCancel.setVisibility(View.GONE);
					handled = true;
				}
				return handled;
			}
		});

		// heapUID must run before the first books() so that onItemClick can see which books are
		// already stored.
		heapUID();
		books();
	}

	/**
	 * Rebuilds DataManager's uid set from column 3 of every stored row. onItemClick uses this set
	 * to skip books already in the library.
	 */
	private void heapUID() {
		DataManager.getUid().clear();
		mySQLiteAdapter = new SQLiteAdapter(this);
		mySQLiteAdapter.openToWrite();
		cursor = mySQLiteAdapter.queueAll();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				DataManager.setIndexOfUid(Integer.toString(cursor.getInt(3)));
			}
			cursor.close();
		}
	}

	/**
	 * Clears the shared list first, so the list shows only the new reply; if the request fails the
	 * list stays empty. Offline, no task runs and only the notice is shown. The keyboard is hidden
	 * in both cases.
	 */
	private void books() {
		DataManager.getBooks().clear();
		if (isOnline()) {
			new PrepareTask().execute();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(etext.getWindowToken(), 0);
			viewDialog();
		}
	}

	/**
	 * Item 0 opens the category dialog and item 1 the date dialog. Item 2 closes the dialog and
	 * undoes the isFilter flag that the filter button set.
	 */
	public void filter() {
		final CharSequence[] items = { "Бүлгээр", "Огноогоор", "Буцах" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Төрлөө сонгоно уу.");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					category();
				} else if (item == 1) {
					year();
				} else if (item == 2) {
					dialog.dismiss();
					isFilter = false;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Items 1 to 5 map to DataManager.getIndexOfCatid(item - 1); e.g. item 3 sets catid from index
	 * 2 and labels the filter button with items[3]. Item 0 reloads everything through the cancel
	 * button, and item 6 returns to the filter dialog.
	 */
	public void category() {
		final CharSequence[] items = { "Бүх", "Автомашин", "Гагнуур",
				"Хүнд машин механизм", "Сантехник", "Цахилгаан", "Буцах" };
		final DataManager dataManager = new DataManager();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Бүлгээ сонгоно уу.");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// all books, as the filter's cancel button brings them back
					btnfilterCancel.performClick();
					return;
				} else if (item == 1) {
					catid = dataManager.getIndexOfCatid(0);
					chooser = true;
					books();
					btnfilter.setText("Шүүлтүүр-" + items[1].toString());
				} else if (item == 2) {
					catid = dataManager.getIndexOfCatid(1);
					chooser = true;
					books();
					btnfilter.setText("Шүүлтүүр-" + items[2].toString());
				} else if (item == 3) {
					catid = dataManager.getIndexOfCatid(2);
					chooser = true;
					books();
					btnfilter.setText("Шүүлтүүр-" + items[3].toString());
				} else if (item == 4) {
					catid = dataManager.getIndexOfCatid(3);
					chooser = true;
					books();
					btnfilter.setText("Шүүлтүүр-" + items[4].toString());
				} else if (item == 5) {
					catid = dataManager.getIndexOfCatid(4);
					chooser = true;
					books();
					btnfilter.setText("Шүүлтүүр-" + items[5].toString());
				} else if (item == 6) {
					filter();
				}
				btnfilterCancel.setVisibility(View.VISIBLE);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The year picker has no displayed values, so its value is the year itself, from 1990 to the
	 * current year. Its listener writes year directly on each change. The month and day pickers
	 * show values2 and values3 and return an index, which Ok maps back to a string.
	 */
	public void year() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Огноогоо сонгоно уу: ");
		final NumberPicker npYear = new NumberPicker(this);
		Year();
		npYear.setMinValue(1990);
		npYear.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		npYear.setWrapSelectorWheel(false);
		npYear.setValue(Integer.parseInt(year));
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				year = String.valueOf(newVal);
			}
		});

		final NumberPicker npMonth = new NumberPicker(this);
		Month();
		npMonth.setMinValue(0);
		npMonth.setMaxValue(values2.length - 1);
		npMonth.setWrapSelectorWheel(false);
		npMonth.setDisplayedValues(values2);
		// Restores the last chosen month; if month is null or matches nothing, the picker stays at
		// index 0.
		for (int i = 0; i < values2.length; i++) {
			if (values2[i].equals(month)) {
				npMonth.setValue(i);
			}
		}

		final NumberPicker npDay = new NumberPicker(this);
		Day();
		npDay.setMinValue(0);
		npDay.setMaxValue(values3.length - 1);
		npDay.setWrapSelectorWheel(false);
		npDay.setDisplayedValues(values3);
		for (int i = 0; i < values3.length; i++) {
			if (values3[i].equals(day)) {
				npDay.setValue(i);
			}
		}

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(npYear);
		linearLayout.addView(npMonth);
		linearLayout.addView(npDay);
		linearLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		alert.setView(linearLayout);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						month = values2[npMonth.getValue()];
						day = values3[npDay.getValue()];
						showDate(year, month, day);
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Builds subChosedDate with month and day padded to two digits and sets chooser false, so
	 * prepareXml sends the date body. Example: year "2012", month "3" and the no-limit day give
	 * "201203"; with day "7" they give "20120307".
	 */
	private void showDate(String year, String month, String day) {
		if (year.equals("Бүх")) {
			books();
		} else {
			if (month.equals("Бүх")) {
				subChosedDate = year;
				btnfilter.setText("Шүүлтүүр-" + subChosedDate);
				chooser = false;
				books();
				Log.i("subChosedDate", subChosedDate);
			} else if (day.equals("Бүх")) {
				// Only numeric months reach this point, because the no-limit entry was handled
				// above, so parseInt does not fail here.
				if (Integer.parseInt(month) < 10) {
					modifiedMonth = new StringBuffer().append(0).append(Integer.parseInt(month)).toString();
				} else {
					modifiedMonth = month;
				}
				subChosedDate = year + modifiedMonth;
				btnfilter.setText("Шүүлтүүр-" + subChosedDate);
				chooser = false;
				books();
				Log.i("subChosedDate", subChosedDate);
			} else {
				if (Integer.parseInt(month) < 10) {
					modifiedMonth = new StringBuffer().append(0).append(Integer.parseInt(month)).toString();
				} else {
					modifiedMonth = month;
				}
				if (Integer.parseInt(day) < 10) {
					modifiedDay = new StringBuffer().append(0).append(Integer.parseInt(day)).toString();
				} else {
					modifiedDay = day;
				}
				subChosedDate = year + modifiedMonth + modifiedDay;
				btnfilter.setText("Шүүлтүүр-" + subChosedDate);
				chooser = false;
				books();
				Log.i("subChosedDate", subChosedDate);
			}
			btnfilterCancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shown by books() when isOnline() reports no connection.
	 */
	public void viewDialog() {
		AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
		myDialog.setTitle("Уучлаарай");

		final TextView text = new TextView(this);
		ViewGroup.LayoutParams dialogTxt_idLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		text.setLayoutParams(dialogTxt_idLayoutParams);

		text.setText("Та интернэт холболтоо шалгана уу...");
		text.setPadding(15, 10, 15, 10);
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		myDialog.setView(layout);

		myDialog.setNegativeButton("За",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		myDialog.show();
	}

	/**
	 * Runs on PrepareTask's background thread. The branches run in order and each overwrites
	 * oldStr, so a search wins over a cancel, which wins over a filter or the default. With no
	 * filter and a non-blank search box, no branch applies and oldStr stays a single space. Parse
	 * and I/O errors are only printed, which leaves the book list empty.
	 */
	private void prepareXml() {
		try {
			String oldStr = " ";
			if (isFilter) {
				if (chooser) {
					String bodymessage = soapBodymessage1 + "category:"
							+ catid + soapBodymessage2;
					oldStr = new String(callSOAPServer(bodymessage), "UTF-8");
				} else {
					String bodymessage = soapBodymessage1 + "date:"
							+ subChosedDate + soapBodymessage2;
					oldStr = new String(callSOAPServer(bodymessage), "UTF-8");
				}
			} else if (etext.getText().toString().equals("")
					|| etext.getText().toString().equals(" ")) {
				oldStr = new String(callSOAPServer(soapBodymessage), "UTF-8");
			}
			
			if (isCancelButton) {
				oldStr = new String(callSOAPServer(soapBodymessage), "UTF-8");
				isCancelButton = false;
			}
			
			if (isSearchButton) {
				// escape markup characters of the search text for the SOAP body
				String bodymessage = soapBodymessageSearch1
						+ String.valueOf(searchedValue).replace("&", "&amp;")
								.replace("<", "&lt;").replace(">", "&gt;")
						+ soapBodymessageSearch2;
				oldStr = new String(callSOAPServer(bodymessage), "UTF-8");
				searchedValue = "";
				isSearchButton = false;
			}

			// the server returns the book list as escaped markup inside the SOAP response
			final byte[] response = oldStr.replace("&lt;", "<")
					.replace("&gt;", "/>").getBytes("UTF-8");
			final InputStream is = new ByteArrayInputStream(response);

			XmlDomHolder xmlHolder = new XmlDomHolder();
			Document doc = xmlHolder.load(is);
			// Maps each tableBook element to a TableBook and appends it to the shared list that
			// prepareArray binds.
			List<TableBook> books = new XmlDomHolder.XmlMapper<TableBook>(TableBook.class)
					.getBeanList(doc, "tableBook");
			for (TableBook book : books) {
				DataManager.setIndexOfBooks(book);
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after the background parse. It makes a new adapter over
	 * DataManager.getBooks() each time, so the list always shows the latest reply.
	 */
	private void prepareArray() {
		lv = (ListView) findViewById(R.id.listView1);
		adapter = new LazyAdapter(this, DataManager.getBooks());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Clears the image cache, closes the database adapter opened in heapUID, and empties the
	 * shared book list so the next visit starts fresh.
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		mySQLiteAdapter.close();
		
		DataManager.getBooks().clear();
		super.onDestroy();
	}

	/* SOAP server interface implements */
	private byte[] callSOAPServer(String body) {
		// empty, not null, when the request fails: prepareXml then lists no books
		byte[] result = new byte[0];
		// Create the HttpClient
		HttpParams httpParameters = new BasicHttpParams();
		// Allows 15 s to connect and 35 s of silence while reading before the request fails into
		// the catch below.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 35000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		// The credentials apply only to the service host on port 80.
		httpclient.getCredentialsProvider().setCredentials(
				new AuthScope("soap.example", 80, null),
				new UsernamePasswordCredentials(username, password));
		// create Post method instance
		HttpPost httppost = new HttpPost(SERVER_URL);
		// Bodies built from soapBodymessageSearch1 get the search action; every other body gets
		// the startup action.
		if (body.startsWith(soapBodymessageSearch1)) {
			httppost.setHeader("soapaction", SOAP_ACTION_S);
		} else {
			httppost.setHeader("soapaction", SOAP_ACTION);
		}
		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
		System.out.println("executing request" + httppost.getRequestLine());
		StringBuffer soap = new StringBuffer();
		soap.append(body);

		soap.append("");
		Log.i("SOAP Request", "" + soap.toString());
		try {
			HttpEntity entity = new StringEntity(soap.toString(), "UTF-8");
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();

			// Debugging.
			Log.i("Reponse Header", "Begin...");
			Log.i("Reponse Header", "StatusLine:" + response.getStatusLine());
			Header[] headers = response.getAllHeaders();
			for (Header h : headers) {
				Log.i("Reponse Header", h.getName() + ": " + h.getValue());
			}
			Log.i("Reponse Header", "END...");
			if (r_entity != null) {
				// Sizes the buffer from the declared content length. An unknown length is -1,
				// which throws a negative-size error here; the catch below handles it and the
				// empty array is returned.
				result = new byte[(int) r_entity.getContentLength()]; // Create
																		// byte[]
																		// with
																		// the
																		// length
																		// of
																		// stream
				if (r_entity.isStreaming()) {
					DataInputStream is = new DataInputStream(
							r_entity.getContent()); // Read the stream
					// readFully blocks until the whole declared length has arrived, or throws if
					// the stream ends early.
					is.readFully(result); // Populate the byte[]
				}
			}
		} catch (Exception E) {
			Log.i("Exception While Connecting", "" + E.getMessage());
			E.printStackTrace();
		}
		// Runs on both the success and failure paths and releases the client's connections.
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * The URL arguments and the returned count are not used. doInBackground runs prepareXml off
	 * the UI thread, and onPostExecute then binds the result on the UI thread.
	 */
	private class PrepareTask extends AsyncTask<URL, Integer, Long> {
		protected Long doInBackground(URL... url) {
			long totalSize = 0;
			prepareXml();
			return totalSize;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {
			prepareArray();
		}
	}

	/** Downloads a book's PDF and cover as <uid>.pdf and <uid>, then adds it to the library. */
	private class DownloadTask extends AsyncTask<TableBook, Integer, Boolean> {
		private TableBook book;

		protected Boolean doInBackground(TableBook... books) {
			book = books[0];
			// Both files go in the app's external files directory, named by uid, so later code can
			// find them from the database row.
			String path = getExternalFilesDir(null).toString() + "/" + book.getBook_uid();
			try {
				ImageLoader.download(book.getBook_link(), new File(path + ".pdf"));
				ImageLoader.download(book.getCover_img_link(), new File(path));
				return true;
			} catch (IOException e) {
				Log.i("Download", "" + e.getMessage());
				return false;
			}
		}

		protected void onPostExecute(Boolean done) {
			if (done) {
				// its own adapter: the store may have been left, and its adapter closed
				SQLiteAdapter db = new SQLiteAdapter(ActivityStore.this).openToWrite();
				// After a successful insert, the next heapUID finds this uid, so the book is not
				// downloaded again after the store reopens.
				db.insert(book);
				db.close();
			} else {
				// a failed download can be tapped again
				DataManager.getUid().remove(Integer.toString(book.getBook_uid()));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// position indexes the same shared list the adapter displays.
		TableBook book = DataManager.getBooks().get(position);
		// a book already in the library is not fetched again
		if (!DataManager.getUid().contains(Integer.toString(book.getBook_uid()))) {
			// marked at once, so a second tap during the download fetches nothing
			DataManager.setIndexOfUid(Integer.toString(book.getBook_uid()));
			new DownloadTask().execute(book);
		}
	}

	/**
	 * Only btnlib uses this listener. It opens the library and finishes the store, which triggers
	 * onDestroy.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnlib) {
			Intent intent = new Intent(ActivityStore.this,
					ActivityLibrary.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the library instead of the previous screen, and finishes the store so it is
		// not left on the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ActivityStore.this,
					ActivityLibrary.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
