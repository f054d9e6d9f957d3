package brasaria.android.pay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import brasaria.tools.android.logs.Logs;

/**
 * The SDK's shared state and helpers: the game's listener, the settings, the assets, the time and
 * the pay server.
 */
public class Brasaria_Statics {
	/**
	 * The SDK's settings, a key=value asset of the game: channelName, channelId, payServer.
	 */
	public static final String CFG_FILE = "brasaria.cfg";

	/**
	 * Null until Brasaria_Init or Brasaria_Pay_Console sets it; results are only logged until
	 * then.
	 */
	public static Brasaria_CallBackListener mCallBackListener;

	/**
	 * Loaded once, on the first get_cfg_value, and kept. A failed load leaves it empty for the
	 * process, so every key reads null.
	 */
	private static Properties mCfg;

	/**
	 * Tells the game that the payment under way was paid.
	 */
	public static void PaymentSuccess() {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_PaySuccess(getOrderId());
		} else {
			Logs.e("info", "mCallBackListener is null");
		}
	}

	/**
	 * Tells the game that the payment under way was not paid.
	 * @param code 102 for a failure, 103 for a cancel
	 */
	public static void PaymentFail(int code) {
		if (mCallBackListener != null) {
			mCallBackListener.Brasaria_PayFail(code, getOrderId());
		} else {
			Logs.e("info", "mCallBackListener is null");
		}
	}

	/**
	 * Null when no payment was started, or when the server gave no order id.
	 */
	private static String getOrderId() {
		Brasaria_ChargeInfo info = Brasaria_Entry_Model.getInstance().mChargeInfo;
		return info == null ? null : info.getOrderId();
	}

	/**
	 * @return the time now, as yyyy-MM-dd HH:mm:ss
	 */
	public static String getTimeDate() {
		// Locale.US keeps the digits ASCII whatever the phone's locale. The time is in the phone's
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * @return length random letters and digits
	 */
	public static String CreateRandomString(int length) {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// A length of 0 or less gives an empty string.
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static boolean FileIsExist_Assets(String name) {
		try {
			// Opening and closing the stream is the whole check; nothing is read.
			Brasaria_Entry_Model.mActivity.getAssets().open(name).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the asset's text, or null when it cannot be read
	 */
	public static String getFile_Assets(String name) {
		try {
			return new String(read(Brasaria_Entry_Model.mActivity.getAssets().open(name)), "UTF-8");
		} catch (IOException e) {
			Logs.e("info", "getFile_Assets is error, e == " + e);
			return null;
		}
	}

	/**
	 * @return the setting of that key in CFG_FILE, or null
	 */
	public static synchronized String get_cfg_value(String key) {
		if (mCfg == null) {
			mCfg = new Properties();
			try {
				// A missing asset gives null, which StringReader rejects. The catch then leaves
				// mCfg empty instead of failing.
				mCfg.load(new StringReader(getFile_Assets(CFG_FILE)));
			} catch (Exception e) {
				Logs.e("info", "get_cfg_value is error, e == " + e);
			}
		}
		return mCfg.getProperty(key);
	}

	/**
	 * Sends a GET to the pay server that the settings name.
	 * @return the answer's body, or null when the server gave no 200 answer
	 */
	public static String HttpGet(String path, Map<String, String> params) {
		try {
			// The path is appended to payServer as given, for example payServer + "/order", then
			// the query follows.
			StringBuilder url = new StringBuilder(get_cfg_value("payServer")).append(path);
			char separator = '?';
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append(separator).append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
				separator = '&';
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			// Ten seconds each to connect and to read. A timeout is an IOException and gives null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any status other than 200 gives null, and the body is not read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logs.e("info", "HttpGet " + path + ", code == " + connection.getResponseCode());
					return null;
				}
				return new String(read(connection.getInputStream()), "UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Logs.e("info", "HttpGet " + path + " is error, e == " + e);
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read with a non-empty buffer returns at least one byte or -1, so > 0 stops only at
			// the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
