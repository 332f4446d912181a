/*
 * Fetches, off the UI thread, the phone number that a registration SMS should be sent to. The XML
 * reply is parsed with DOCTYPE declarations disallowed, and the text of its first cmcc element is
 * stored in OAuthView.smsNumber. Once that is set, onPostExecute hands the number to
 * WeiboSession.sendSms; otherwise it offers a dialog whose OK button retries with a new task.
 */
package galmevel.viewController;

import android.os.AsyncTask;

import galmevel.dialog.CustomDialog;
import galmevel.player.society.R;
import galmevel.util.WeiboSession;
import galmevel.weibo2.SinaHttpClient;
import galmevel.weibo2.ResponseException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// 获取短信验证号码
final class SmsNumberTask extends AsyncTask {

	final OAuthView owner;

	SmsNumberTask(OAuthView owner) {
		this.owner = owner;
	}

	protected final Object doInBackground(Object... params) {
		// The result is always null; the outcome reaches onPostExecute only through
		// owner.smsNumber.
		return this.requestSmsNumber();
	}

	private Void requestSmsNumber() {
		try {
			SinaHttpClient client = new SinaHttpClient();
			String response = client.getWithParams("https://api.weibo.cn/interface/f/ttt/v3/getwmsmsnum.php?wm=" + "YOUR_WM_ID", null);
			if (response != null) {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				try {
					// 禁止DOCTYPE，防止外部实体注入
					documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// If the parser does not support the feature, the error is logged and parsing
					// goes ahead without it.
					e.printStackTrace();
				}
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream, "utf-8"));
				Document document = documentBuilder.parse(new InputSource(bufferedReader));
				// Only the first cmcc element is read; item(0) is null when there is none.
				Node cmcc = document.getElementsByTagName("cmcc").item(0);
				// A reply without a cmcc number (an error reply) leaves smsNumber as it was.
				if (cmcc != null && cmcc.getFirstChild() != null) {
					this.owner.smsNumber = cmcc.getFirstChild().getNodeValue();
				}
				bufferedReader.close();
				byteArrayInputStream.close();
			}
		} catch (ResponseException e) {
			// Network, decoding, parse and parser-configuration errors are only logged, leaving
			// smsNumber unchanged.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A number from an earlier successful run also counts here, since smsNumber is never
		// reset.
		if (this.owner.smsNumber != null) {
			WeiboSession.sendSms(this.owner.context, this.owner.smsNumber);
		} else {
			CustomDialog dialog = new CustomDialog(this.owner.context, 2, (byte) 0);
			dialog.setTitleText(this.owner.context.getString(R.string.prompt));
			dialog.setMessage(this.owner.context.getString(R.string.registerfailed));
			// Retry runs a new SmsNumberTask and dismisses the dialog; Cancel only dismisses it.
			dialog.setOkButton(this.owner.context.getString(R.string.ok), new RetryClickListener(this, dialog));
			dialog.setCancelButton(this.owner.context.getString(R.string.cancle), new CloseClickListener(this, dialog));
			dialog.show();
		}
	}
}
