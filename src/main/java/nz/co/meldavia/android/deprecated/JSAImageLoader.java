package nz.co.meldavia.android.deprecated;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.util.JSAImageUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSAObjectUtil;

/**
 * Image loader producing a Bitmap from the instance of the parameterized ImageSource type.
 * Typically the ImageSource type relates to a {@link JSABackgroundJob} that takes a paramterized Item as
 * it's first argument. The JSAImageLoader attempts to manage multiple threads for loading images, storing it in softreferenced memory cache
 * and supports image load handling for multiple types of Views.
 * @param <JobItem> some bundle-serializable type used to identify the item being loaded. Used by implementations
 *                  of {@link JSABackgroundJob} to load the image.
 * @param <ImageSource> the type of object produced by background job of JobItem type.
 */
@Deprecated
public class JSAImageLoader<JobItem extends Serializable, ImageSource> {

    /**
     * Shared by all loader instances and used only to number thread names.
     */
    protected static int threadCount = 0;

    protected Object threadsLock;
    protected List<ImageLoaderThread> threads;
    protected int threadLimit;

    protected Object tokenLock;

    protected Object holdingBayLock;
    /**
     * Items wait here until a loader thread moves them into itemQueue under the loader lock.
     */
    protected Stack<JSAImageLoader.QueueItem<JobItem, ImageSource>> holdingBay;

    /**
     * Weak keys, so a token that is garbage collected drops its current item mapping.
     */
    protected WeakHashMap<Object, JobItem> tokenItems;
    /**
     * Each item keeps weak references to the tokens waiting for it, so a queued load does not keep
     * views alive.
     */
    protected Map<JobItem, List<WeakReference<Object>>> tokensByItem;
    /**
     * Soft references let cached bitmaps be reclaimed under memory pressure.
     */
    protected Map<JobItem, SoftReference<Bitmap>> bitmapCache;
    /**
     * A stack, so the most recently queued request is loaded first.
     */
    protected Stack<JSAImageLoader.QueueItem<JobItem, ImageSource>> itemQueue;

    protected Class<? extends JSABackgroundJob<ImageSource>> jobClass;
    protected Context context;
    protected Handler handler;

    private boolean loggingEnabled;

    /** Defines the methods required to handle the loading of a Bitmap (into a view) for an image loader. */
    public static interface ImageLoadHandler<JobItem, ImageSource> {

        /**
         * Use the given imageSource (as created by a JSABackgroundJob implementation) to decode a Bitmap. This method is called
         * on a background thread.
         * @param imageSource used to load the bitmap.
         * @throws Exception Any exception thrown will cause the image loading process to immediately exit.
         */
        public Bitmap decode(ImageSource imageSource) throws Exception;

        /**
         * Called on the Main Thread with the view token and the bitmap returned
         * from the call to {@link #decode(Object)}. The token must be used in this method to show the bitmap a defined view.
         * @param token an Object that must be used to cast to a View by this method in order to display the bitmap.
         * @param bitmap the decoded bitmap retrieved during {@link #decode(Object)}.
         */
        public void showBitmap(Object token, Bitmap bitmap);
    }

    /** An image load handler that decodes the Bitmap from a File; subclasses decide how to show it. */
    public abstract class FileImageLoadHandler implements ImageLoadHandler {

        @Override
        public final Bitmap decode(Object imageSource) throws Exception {
            return JSAImageUtil.decodeFile((File) imageSource);
        }
    }

    public static class QueueItem<JobItem, ImageSource> {
        protected JobItem jobItem;
        protected WeakReference<Object> token;
        protected WeakReference<ImageLoadHandler<JobItem, ImageSource>> handlerRef;
        protected ImageLoadHandler<JobItem, ImageSource> handler;

        public final ImageLoadHandler<JobItem, ImageSource> getHandler() {
            // A strong handler wins over the weak one; the result is null once the weak handler
            // has been collected.
            return handler != null ? handler : handlerRef.get();
        }

        public final Object getToken() {
            // Null once the token has been garbage collected.
            return token.get();
        }

    }

    /**
     * Bit 1 requests a clear; applyPendingClear applies it on the next loader loop and then resets
     * every bit.
     */
    protected int pendingFlags;

    /** JSAImageLoader for files */
    @SuppressWarnings("serial")
    public static class FileImageLoader<JobItem extends Serializable> extends JSAImageLoader<JobItem, File> {

    }

    /**
     * A FileImageLoadHandler that loads a Bitmap from the given File and immediately shows it in the View
     * given in the token on the main thread.
     */
    public class FileImageViewImageLoadHandler extends FileImageLoadHandler {

        @Override
        public final void showBitmap(Object token, Bitmap bitmap) {
            // The token must be an ImageView, otherwise the cast throws.
            ImageView imageView = (ImageView) token;
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Returns the first Bitmap that was decoded from the given image source and by one of the specified handlers. */
    protected static Bitmap decodeWithHandlers(List<? extends QueueItem> handlerItems, Object imageSource) throws Exception {
        // Only the first item with a live handler and token decodes; every item for this source
        // then shares that bitmap. Returns null if none qualifies.
        Bitmap image = null;
        ImageLoadHandler handler;
        for (QueueItem item : handlerItems) {
            handler = item.getHandler();
            if (handler != null && item.getToken() != null) {
                image = handler.decode(imageSource);
                break;
            }
        }
        return image;
    }

    /** Non-blocking. Returns the first item in the queue without removing it. */
    protected final synchronized QueueItem<JobItem, ImageSource> peekItem() {
        // Returns null on an empty queue; the caller checks the size first.
        return itemQueue.peek();
    }

    /** Non-blocking. */
    protected final synchronized List<QueueItem<JobItem, ImageSource>> removeItemsFor(JobItem item) {
        List<QueueItem<JobItem, ImageSource>> foundItems = new ArrayList<JSAImageLoader.QueueItem<JobItem, ImageSource>>();
        QueueItem<JobItem, ImageSource> tmpItem;
        for (Iterator<QueueItem<JobItem, ImageSource>> iter = itemQueue.iterator(); iter.hasNext(); ) {
            tmpItem = iter.next();
            // Matching uses equals, so all requests for an equal item are removed together and
            // loaded once.
            if (tmpItem.jobItem.equals(item)) {
                foundItems.add(tmpItem);
                iter.remove();
            }
        }
        return foundItems;
    }

    /**
     * Non-blocking. Checks calling threads item reference is still associated with the threads item after
     * being loaded by another thread.
     */
    protected final synchronized List<QueueItem<JobItem, ImageSource>> filterValidItems(List<QueueItem<JobItem, ImageSource>> items) {
        // An item stays only if its token still maps to the same job item, so a token that was
        // cleared or reloaded with another item drops out.
        List<QueueItem<JobItem, ImageSource>> validItems = new ArrayList<JSAImageLoader.QueueItem<JobItem, ImageSource>>();
        Object token;
        JobItem validItem;
        for (QueueItem<JobItem, ImageSource> item : items) {
            token = item.token.get();
            if (token != null) {
                validItem = tokenItems.get(token);
                if (validItem != null && validItem.equals(item.jobItem)) validItems.add(item);
            }
        }
        return validItems;
    }

    /** Non-blocking. */
    protected final synchronized void applyPendingClear() {
        int pendingClearFlags = pendingFlags;
        if (pendingClearFlags != 0) {
            // The clear resets the token maps and the queue only; bitmapCache and holdingBay keep
            // their contents.
            if ((pendingClearFlags & 1) != 0) {
                log("image loader cleared");

                tokenItems.clear();
                tokensByItem.clear();
                itemQueue.clear();

            }
            pendingFlags = 0;
        }
    }

    /**
     * Non-blocking. Moves all items in holding bay into the item queue. They won't be moved if the
     * token isn't set.
     */
    protected final synchronized void moveHoldingBayToQueue() {

        // Move holding bay items to tmp queue
        List<QueueItem<JobItem, ImageSource>> tmpItems = new ArrayList<JSAImageLoader.QueueItem<JobItem,ImageSource>>();
        // Copy and empty under holdingBayLock so producers are blocked only for the copy.
        synchronized (holdingBayLock) {
            tmpItems.addAll(holdingBay);
            holdingBay.clear();
        }

        // Process them into the item queue, but only if they have a token
        Object token;
        List<WeakReference<Object>> tokens;
        for (QueueItem<JobItem, ImageSource> item : tmpItems) {

            token = item.token.get();
            // Requests whose token has been collected are dropped here and never queued.
            if (token == null) {
                log("queue item ignored in holding bay due to null token: " + item.jobItem);
            }

            if (token != null) {

                // Map token to item
                synchronized (tokenLock) {
                    // A later request for the same token overwrites this mapping, so an earlier
                    // queued request for it fails filterValidItems.
                    tokenItems.put(token, item.jobItem);
                }

                // Map item to token
                if (item.jobItem != null) {
                    tokens = tokensByItem.get(item.jobItem);
                    if (tokens == null) tokens = new ArrayList<WeakReference<Object>>();
                    tokens.add(new WeakReference<Object>(token));
                    tokensByItem.put(item.jobItem, tokens);

                    // Then add to item queue
                    itemQueue.push(item);

                    log("item moved from holding bay into item queue: " + item.jobItem);

                }
            }
        }

    }

    public class ImageLoaderThread extends Thread {

        @SuppressWarnings("unchecked")
        public void run() {
            JSABackgroundJob<ImageSource> job;
            try {

                // Names take the form "ImageLoaderThread-0", "ImageLoaderThread-1", and so on.
                String threadName;
                synchronized (JSAImageLoader.class) {
                    threadName = ImageLoaderThread.class.getSimpleName() + "-" + threadCount++;
                }
                Thread.currentThread().setName(threadName);

                logWithTag("thread started", threadName);

                JobItem item;
                Bitmap bitmap;
                Bundle jobArgs;
                List<QueueItem<JobItem, ImageSource>> queueItems;
                List<QueueItem<JobItem, ImageSource>> filteredItems;
                List<QueueItem<JobItem, ImageSource>> validTokens;
                Object token;
                ImageLoadHandler<JobItem, ImageSource> handler;
                ImageSource source;
                while (!Thread.interrupted()) {

                    // An atomic block that exits this thread if the thread limit has been exceeded or the
                    // queue is empty, otherwise it pops the next item in the queue along with any other
                    // items for the same job item.
                    synchronized (JSAImageLoader.this) {

                        // Exit block if thread limit was exceeded
                        synchronized (threadsLock) {
                            // With more threads than the limit, this thread exits; the finally
                            // block removes it, bringing the count back down.
                            if (threads.size() > threadLimit) break;
                        }

                        // Apply any pending clear() operations
                        applyPendingClear();

                        // Move any currently held items into current queue
                        moveHoldingBayToQueue();

                        // Stop if queue empty
                        if (itemQueue.size() == 0) break;

                        // Get item reference (without removing from queue)
                        item = peekItem().jobItem;

                        // Remove all items in item queue with this item source
                        queueItems = removeItemsFor(item);
                        tokensByItem.remove(item);

                        logWithTag(queueItems.size() + " item(s) pulled from item queue for job item: " + item, threadName);

                        // For each removed item reference, check token still associated with item
                        // Ensures calls to clear (or to load again) won't result with image still being displayed.
                        filteredItems = filterValidItems(queueItems);

                        logWithTag(filteredItems.size() + " item(s) pulled and filtered for job item: " + item, threadName);

                        // Skip an empty item list
                        if (filteredItems.size() == 0) continue;

                    }

                    // Instantiate new image source job for every item loaded
                    Constructor<?> con = jobClass.getDeclaredConstructor();
                    // The job class needs a no-argument constructor; it may be private because
                    // access checks are turned off.
                    con.setAccessible(true);
                    job = (JSABackgroundJob<ImageSource>) con.newInstance();

                    jobArgs = new Bundle();
                    jobArgs.putSerializable("item", item);

                    logWithTag("job executed for job item: " + item, threadName);

                    // Load image for given item (outside of atomic block so other threads can execute)
                    source = job.execute(context, jobArgs, JSAImageLoader.this.handler);

                    if (source == null) {
                        logWithTag("job ignored due to null source: " + item, threadName);
                    }

                    if (source != null) {

                        // Gain lock over this instance again to decode and display the bitmap
                        synchronized (JSAImageLoader.this) {

                            // Produce a bitmap from the image source
                            bitmap = decodeWithHandlers(filteredItems, source);

                            if (bitmap == null) {
                                logWithTag("job ignored do to null bitmap: " + item, threadName);
                            }

                            // A null bitmap leaves no cache entry and shows nothing.
                            if (bitmap == null) continue;

                            // Remove the item to tokens mapping now we know it will be loaded.
                            tokensByItem.remove(item);

                            // Recheck token still associated with item
                            //
                            // Ensures calls to clear (or to load again) won't result with image still being displayed
                            // between the atomic block above and the below item display.
                            validTokens = filterValidItems(filteredItems);

                            if (validTokens.size() == 0) {
                                logWithTag("job ignored due to no items with valid tokens: " + item, threadName);
                            }

                            // So now we just cache the bitmap and display to our valid tokens
                            for (QueueItem<JobItem, ImageSource> queueItem : validTokens) {

                                token = queueItem.token.get();
                                if (token == null) {
                                    logWithTag("item ignored due to null token: " + item, threadName);
                                }

                                if (token == null) continue;

                                handler = queueItem.getHandler();
                                if (handler == null) {
                                    logWithTag("item ignored due to null image load handler: " + item, threadName);
                                }

                                if (handler == null) continue;

                                // Recheck token mapping again and remove it if consuming bitmap
                                synchronized (tokenLock) {
                                    // Compare and remove under tokenLock, so each token consumes
                                    // the bitmap at most once and only for the item it still maps
                                    // to.
                                    if (JSAObjectUtil.areEqual(item, tokenItems.get(token))) {
                                        tokenItems.remove(token);
                                    } else {
                                        // Token per item mapping changed, ignore
                                        // e.g. load called again for same token, but with another item
                                        continue;
                                    }
                                }

                                // Cache the result for this item
                                bitmapCache.put(item, new SoftReference<Bitmap>(bitmap));
                                logWithTag("bitmap for item: " + item + " set against token: " + token, threadName);

                                // Show bitmap in main thread
                                final Object handlerToken = token;
                                final ImageLoadHandler handlerRef = handler;
                                final Bitmap handlerBitmap = bitmap;
                                // showBitmap runs later on the main thread, after this lock is
                                // released.
                                JSAImageLoader.this.handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        handlerRef.showBitmap(handlerToken, handlerBitmap);
                                    }
                                });

                            }

                        }

                    }

                }

            } catch (Exception e) {
                // Any exception, including one from the job or from decode, ends this thread;
                // queued items wait for another thread.
                JSALogUtil.logExceptionForClass("error loading image", e, JSAImageLoader.class);
            } finally {

                // Remove current thread from avail pool
                synchronized (threadsLock) {
                    logWithTag("thread killed", Thread.currentThread().getName());
                    // Runs on every exit path, so the thread count always drops when a thread
                    // ends.
                    threads.remove(this);
                }

            }

        }

    }

    private void log(String message) {
        if (loggingEnabled) JSALogUtil.logVerbose(message, JSAImageLoader.class);
    }

    protected final void logWithTag(String message, String tag) {
        if (loggingEnabled) JSALogUtil.logVerbose(message + " [" + tag + "]", JSAImageLoader.class);
    }

}
