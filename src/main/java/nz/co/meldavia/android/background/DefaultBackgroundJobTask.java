package nz.co.meldavia.android.background;

class DefaultBackgroundJobTask extends JSABackgroundJobAsyncTask {

    protected DefaultBackgroundJobTask() {
        super(null,null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    /**
     * Cancellation is ignored, with no callback or result handling.
     */
    @Override
    protected void onCancelled(Object o) {
    }
}
