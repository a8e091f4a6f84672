/*
 * Runs a GET to the GetAllReportsMethod endpoint off the UI thread and reads the whole response
 * body into a string. It then returns an XmlPullParser over that string, with namespace processing
 * off, to onPostExecute or get().
 */
package m_com.com.fusiljarlibrary;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Calls GetAllReportsMethod and hands back a parser over the answer. The params are, in order,
 * spName, inputxele, transType and host:port. A non-200 status or any exception returns null.
 */
public class GetResultsFromDataBase extends AsyncTask<String, Integer, XmlPullParser> {

    @Override
    protected XmlPullParser doInBackground(String... params) {
        // params[3] is host:port with no scheme, and the query string goes straight after the
        // trailing "?".
        String url = "http://" + params[3] + "/MobileServices.svc/GetAllReportsMethod?";
        // Each value is URL-encoded on its own so that characters such as & or = inside the XML
        // argument cannot split the query. The one-argument encode uses the platform default
        // charset.
        String parameters = "spName="
                + URLEncoder.encode(params[0]) + "&inputxele="
                + URLEncoder.encode(params[1]) + "&transType="
                + URLEncoder.encode(params[2]);
        XmlPullParser resultdata = null;
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url + parameters);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only status 200 produces a parser. Any other status leaves resultdata null, so the
            // caller cannot tell it apart from an exception.
            if (urlConnection.getResponseCode() == 200) {
                // The answer is read whole, so the parser outlives the connection.
                StringBuilder answer = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with nothing
                    // between them.
                    answer.append(line);
                }
                br.close();
                resultdata = XmlPullParserFactory.newInstance().newPullParser();
                resultdata.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                resultdata.setInput(new StringReader(answer.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, and only after the body has been copied into
            // memory.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return resultdata;
    }
}
