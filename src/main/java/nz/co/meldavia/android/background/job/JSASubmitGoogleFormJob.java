/*
 * Posts rows of string values to a Google form as URL-encoded HTTP POSTs, one request per row.
 * submit reads the form key and either a single row or a list of rows from the extras. A list is
 * sent concurrently through JSAThreadUtil.mapConcurrently, and each row's outcome is combined into
 * a Result holding an overall flag and per-row flags. postForm names each value by its position
 * and reports success whenever the request completes without throwing.
 */
package nz.co.meldavia.android.background.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;
import nz.co.meldavia.android.util.JSAThreadUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class JSASubmitGoogleFormJob extends JSABackgroundJob.SimpleBackgroundJob {

    @Override
    public Object execute(Context context, Bundle extras, Handler handler) throws Exception {
        return submit(context, extras, handler);
    }

    /**
     * Error result: a failure with no per-row flags.
     */
    @Override
    public final Object onError(Context context, Exception e) {
        return new Result(false);
    }
    
    /**
     * Expects "form_key" plus "row_values" for one row or "rows" for several; when both are
     * present, rows wins, and "max_thread_count" reads as 0 when absent.
     */
    public Result submit(Context context, Bundle extras, Handler handler) throws Exception{
        String formKey = extras.getString("form_key");
        String[] rowValues = (String[]) extras.getSerializable("row_values");
        @SuppressWarnings("unchecked")
        List<String[]> rows = (List<String[]>) extras.getSerializable("rows");
        int maxThreadCount = extras.getInt("max_thread_count");

        if (formKey == null) {
            throw new IllegalArgumentException();
        }

        // Together with the neighbouring checks, rejects a missing key, no data at all, or an
        // empty row or row list.
        if (rowValues == null && rows == null) {
            throw new IllegalArgumentException();
        }
        
        if (rowValues != null && rowValues.length == 0) {
            throw new IllegalArgumentException();
        }
        
        if (rows != null && rows.size() == 0) {
            throw new IllegalArgumentException();
        }

        Result result;

        if (rows != null) {
            List<Boolean> successList = JSAThreadUtil.mapConcurrently(rows, new JSAArrayUtil.MapFunction() {
                @Override
                public final Object apply(Object t) {
                    return submitRow((String[]) t);
                }

                // Exceptions are caught per row and logged, so one failed row gives false in its
                // slot without stopping the others.
                private Boolean submitRow(String[] row) {
                    Boolean success = false;

                    try {
                        Result submitResult = postForm(formKey, row);
                        success = submitResult.success;
                    } catch (Exception e) {
                        logSubmitError(e);
                    }

                    return success;
                }

            }, maxThreadCount, JSASubmitGoogleFormJob.class.getSimpleName());

            // Overall success means no false in the list; e.g. [true, false, true] gives indexOf
            // 1, so success is false with values {true, false, true}.
            result = new Result(successList.indexOf(false) == -1, JSAArrayUtil.toBooleanArray(successList));
        } else {
            // A single-row result carries no per-row values.
            result = postForm(formKey, rowValues);
        }
        
        return result;        
    }

    private Result postForm(String formKey, String[] allFields) throws ClientProtocolException, IOException {

        // Each value becomes entry.<index>.single, with the index that mapIndexed gives for that
        // value's position.
        ArrayList<NameValuePair> nvp = JSAArrayUtil.mapIndexed(allFields, new JSAArrayUtil.MapIndexedFunction() {
            @Override
            public final Object apply(Object t, int index) {
                String fieldValue = (String) t;
                return new BasicNameValuePair(String.format("entry.%d.single", index), fieldValue);
            }
        });

        // A new client per call, shut down in the finally block whether or not execute throws.
        HttpClient client = new DefaultHttpClient();

        // The system property "jsa.googleform.url" (a format taking the form key) points runs at
        // another server; without it the address below is used.
        HttpPost post = new HttpPost(String.format(System.getProperty("jsa.googleform.url", "https://spreadsheets.google.com/spreadsheet/formResponse?hl=en_US&formkey=%s"), formKey));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);

        post.setEntity(entity);

        try {
            client.execute(post);
        } finally {
            client.getConnectionManager().shutdown();
        }

        // The response is not read: any request that completes counts as success, and network
        // failures surface as exceptions.
        return new Result(true);
    }
    
    protected static void logSubmitError(Exception e) {
        JSALogUtil.logException("error submitting google form", e);
    }

    /**
     * Outcome of a submission: the overall flag, plus per-row flags for multi-row submits and null
     * otherwise.
     */
    public static class Result {
        
        final boolean success;
        private final boolean[] values;

        public Result(boolean success) {
            this(success, null);
        }

        public Result(boolean success, boolean[] values) {
            this.success = success;
            this.values = values;
        }
        
        @Override
        public int hashCode() {
            // Combines the flag and array length, e.g. success with 3 row values gives 103, and
            // failure with none gives 0.
            int hashCode = (this.success ? 100 : 0);
            
            if (this.values != null) {
                hashCode += this.values.length;
            }
            
            return hashCode;
        }
        
        @Override
        public boolean equals(Object compareObject) {
            boolean equals = false;
            
            if (compareObject instanceof Result) {
                Result compareResult = (Result) compareObject;
                
                // Equal when the flags match and JSAObjectUtil.areEqual accepts the two arrays.
                equals = (compareResult.success == this.success && JSAObjectUtil.areEqual(compareResult.values, this.values));
            }
            
            return equals;
        }
        
        @Override
        public String toString() {
            // Prints e.g. "false [true, false]", or "true null" when there are no row values.
            return String.format("%s %s", this.success, Arrays.toString(this.values));
        }
     }
}
