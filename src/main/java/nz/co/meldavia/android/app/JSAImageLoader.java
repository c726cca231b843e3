/*
 * Loads bitmaps for arbitrary targets on background threads and applies them on the thread that
 * built the loader. load records the wanted item, queues a request and wakes a daemon master
 * thread. Under queueLock the master maps each target to its newest item, answers from a
 * soft-referenced bitmap cache when it can, and otherwise groups requests by item and pushes one
 * request per item onto a stack. The master starts workers up to maxThreads; each pops a request,
 * runs a new jobClass job to fetch the item's source, decodes it with a request's handler and
 * hands the bitmap to every target still wanting that item. Delivery is posted back to the
 * loader's Handler, where the target's own handler checks the desired and applied items before
 * drawing.
 */
package nz.co.meldavia.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSAImageUtil;
import nz.co.meldavia.android.util.JSALogUtil;

/**
 * Generic over the item type, which must be Serializable because it travels to the job in a
 * Bundle, and the source type the job returns and a handler decodes.
 */
@Deprecated
public class JSAImageLoader<JobItem extends Serializable, ImageSource> {

    // Relevant User State ---------------------------------------------------------------

    private Context context;

    /**
     * Created on the constructing thread; every bitmap delivery is posted here, and it is also
     * passed to each job's execute call.
     */
    private Handler handler;

    /**
     * Instantiated afresh for every item load through its no-argument constructor, which may be
     * non-public since it is made accessible.
     */
    private Class<? extends JSABackgroundJob<ImageSource>> jobClass;

    // Control ---------------------------------------------------------------------------

    private Object masterLock;

    /**
     * Upper bound on concurrently running ImageLoaderThreads; the master never starts more than
     * maxThreads minus runningThreads.
     */
    private int maxThreads;

    /**
     * Gates log and the master thread's interrupt logging; when false both do nothing.
     */
    private boolean loggingEnabled;

    // Interface Types -------------------------------------------------------------------

    public interface ImageLoadListener<JobItem> {
    }

    /**
     * Adapts one kind of target: decode turns a source into a bitmap, and the other methods read
     * and write what the target wants and shows. On the loader's Handler thread getDesiredItem and
     * getAppliedItem are checked first, then applyBitmap is followed by bindTarget.
     */
    public interface ImageLoadHandler<JobItem, ImageSource> {

        /**
         * Called by a worker thread while it holds queueLock; an OutOfMemoryError becomes a null
         * result, and any other exception ends that worker.
         */
        Bitmap decode(final ImageSource source) throws Exception;

        /**
         * Item the target currently wants; a delivery whose item differs is dropped.
         */
        JobItem getDesiredItem(final Object target);

        /**
         * Item whose bitmap the target already shows; delivering the same item again is skipped.
         */
        JobItem getAppliedItem(final Object target);

        /**
         * Called right after applyBitmap to record the item just applied.
         */
        void bindTarget(final JobItem jobItem, final Object target);

        /**
         * Receives the item's own bitmap instead of the decoded one when the item implements
         * JobItemBitmapResampler.
         */
        void applyBitmap(final JobItem jobItem, final Object target, final Bitmap bitmap);

    }

    /**
     * An item implementing this supplies its own bitmap, which deliverBitmap uses in place of the
     * decoded one.
     */
    public interface JobItemBitmapResampler<JobItem> {

        Bitmap getBitmap();

    }

    // Implementation Types --------------------------------------------------------------

    /**
     * <ul><li>Most ImageView instances should use the <code>ImageViewImageLoadHandler</code>
     * appropriate for that variant of ImageView, for example
     * {@linkplain ImageViewImageLoadHandler},
     * {@linkplain CrossFadeImageViewImageLoadHandler}.</li>
     * <li>Other view types should implement {@linkplain ImageLoadHandler} directly.</li></ul>
     *
     * @param <JobItem>   the object being loaded
     * @param <ImageSource>   the source that is decoded into a bitmap
     */
    public static abstract class ImageViewImageLoadHandler<JobItem, ImageSource>
    implements ImageLoadHandler<JobItem, ImageSource> {

        /**
         * Shows the bitmap and forces the view visible, so a view hidden while it waited
         * reappears.
         */
        @Override
        public void applyBitmap(final JobItem jobItem, final Object target,
          final Bitmap bitmap) {
            ImageView imageView = (ImageView) target;
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public final JobItem getDesiredItem(final Object target) {
            ImageView imageView = (ImageView) target;

            // The view tag holds an ImageViewTagContainer; any other tag, including null, means
            // nothing is wanted and yields null.
            Object tag = imageView.getTag();
            if (!(tag instanceof ImageViewTagContainer))
                return null;

            @SuppressWarnings("unchecked") ImageViewTagContainer<JobItem> container =
            (ImageViewTagContainer) tag;
            if (container == null)
                return null;

            return container.desiredItem;
        }

        @Override
        public final JobItem getAppliedItem(final Object target) {
            ImageView imageView = (ImageView) target;

            Object tag = imageView.getTag();
            if (!(tag instanceof ImageViewTagContainer))
                return null;

            @SuppressWarnings("unchecked") ImageViewTagContainer<JobItem> container =
            (ImageViewTagContainer) tag;
            if (container == null) {
                return null;
            }

            return container.appliedItem;
        }

        @Override
        public final void bindTarget(final JobItem jobItem, final Object target) {
            ImageView imageView = (ImageView) target;
            // Keeps the desired item read from the existing tag and records jobItem as applied, so
            // a newer request made meanwhile is not overwritten.
            JobItem desiredItem = getDesiredItem(target);
            imageView.setTag(new ImageViewTagContainer<JobItem>(desiredItem, jobItem));
        }

    }

    /**
     * Instead of setting the bitmap directly, fades from the view's current image to the new one
     * after a short delay, checking again at fade time that the item is still wanted.
     */
    public static abstract class CrossFadeImageViewImageLoadHandler<JobItem, ImageSource>
    extends ImageViewImageLoadHandler<JobItem, ImageSource> {

        // fields ------------------------------------------------------------------------

        private final long delayMilliseconds;

        /**
         * Fade length passed to TransitionDrawable.startTransition; the delay field before it sets
         * how long after delivery the fade begins.
         */
        private final long durationMilliseconds;

        // life ---------------------------------------------------------------------------

        public CrossFadeImageViewImageLoadHandler() {
            // Defaults: begin 100 ms after delivery and fade over 600 ms.
            this(100L, 600L);
        }

        private CrossFadeImageViewImageLoadHandler(
          final long delayMilliseconds, final long durationMilliseconds) {
            this.delayMilliseconds = delayMilliseconds;
            this.durationMilliseconds = durationMilliseconds;
        }

        // behaviour ---------------------------------------------------------------------

        @Override
        public final void applyBitmap(final JobItem jobItem, final Object target,
          final Bitmap bitmap) {
            // Returns without drawing when there is no bitmap, no view, or no Handler, which
            // View.getHandler gives as null while the view is not attached to a window.
            if (bitmap == null) {
                return;
            }

            ImageView imageView = (ImageView) target;
            if (imageView == null) {
                return;
            }

            Context context = imageView.getContext();
            Handler handler = imageView.getHandler();
            if (context == null || handler == null) {
                return;
            }

            // The runnable holds the view weakly, so a pending fade does not keep a discarded view
            // alive.
            Runnable runnable = new CrossFadeImageViewRunnable<>(this, jobItem, target, bitmap,
              this.durationMilliseconds);
            // With a zero delay the fade starts at once on the current thread, which is the
            // loader's Handler thread when called from deliverBitmap.
            if (this.delayMilliseconds > 0L) {
                handler.postDelayed(runnable, this.delayMilliseconds);
            } else {
                runnable.run();
            }
        }

    }

    /**
     * Performs one cross-fade; run does nothing if the view has been collected or now wants
     * another item.
     */
    public static class CrossFadeImageViewRunnable<JobItem, ImageSource> implements Runnable {

        // fields ------------------------------------------------------------------------

        private final ImageLoadHandler<JobItem, ImageSource> handler;

        private final JobItem jobItem;

        private final WeakReference<Object> targetRef;

        private final Bitmap bitmap;

        private final long durationMilliseconds;

        // life --------------------------------------------------------------------------

        protected CrossFadeImageViewRunnable(final ImageLoadHandler<JobItem, ImageSource> handler,
          final JobItem jobItem, final Object target, final Bitmap bitmap,
          final long durationMilliseconds) {
            // jobItem is not checked here; run calls equals on it, so it must be non-null, as
            // deliverBitmap ensures.
            if (handler == null || target == null || bitmap == null) {
                throw new IllegalArgumentException();
            }

            this.handler = handler;
            this.jobItem = jobItem;
            this.targetRef = new WeakReference<>(target);
            this.bitmap = bitmap;
            this.durationMilliseconds = durationMilliseconds;
        }

        // behaviour ---------------------------------------------------------------------

        @Override
        public void run() {
            Object target = targetRef.get();
            if (target == null) {
                return;
            }

            final ImageView imageView = (ImageView) target;
            // The delay may span a newer load for this view; comparing with the view's current
            // desired item drops a fade for an item no longer wanted.
            JobItem desiredItem = handler.getDesiredItem(target);
            if (!jobItem.equals(desiredItem)) {
                return; // cancelled already
            }

            TransitionDrawable crossFade;

            // Choose the starting layer: a plain BitmapDrawable is used as is; a
            // TransitionDrawable left by an earlier fade contributes its last layer, so fades do
            // not nest; anything else, including no drawable at all since null fails both
            // instanceof tests, starts from a transparent ColorDrawable.
            Drawable fadeFrom = imageView.getDrawable();
            if (!(fadeFrom instanceof BitmapDrawable)) {
                TransitionDrawable existing = fadeFrom instanceof TransitionDrawable ?
                  (TransitionDrawable) fadeFrom : null;
                fadeFrom = existing == null ?
                  new ColorDrawable(0xFFFFFF) : // transparent
                  existing.getDrawable(existing.getNumberOfLayers() - 1); // or previous final layer
            }

            Drawable fadeTo = new BitmapDrawable(imageView.getResources(), this.bitmap);

            // With cross-fade enabled the first layer fades out while the second fades in, rather
            // than the second being drawn over the first.
            crossFade = new TransitionDrawable(new Drawable[] {fadeFrom, fadeTo});
            crossFade.setCrossFadeEnabled(true);

            // Made visible as the parent's applyBitmap does, since this class replaces that
            // method.
            imageView.setVisibility(View.VISIBLE);

            imageView.setImageDrawable(crossFade);
            // The long duration is cast to int; 600 ms by default.
            crossFade.startTransition((int) this.durationMilliseconds);
        }

    }

    /**
     * Holds the handler strongly or weakly; lookups take the strong field first, then the weak
     * reference, which yields null once collected. load only fills the strong field.
     */
    static class ImageLoadHandlerRef<JobItem, ImageSource> {

        private ImageLoadHandler<JobItem, ImageSource> handler;

        private WeakReference<ImageLoadHandler<JobItem, ImageSource>> handlerRef;

    }

    /**
     * Same two-way holder for a listener; load leaves both fields null, so listener lookups yield
     * null.
     */
    static class ImageLoadListenerRef<JobItem> {

        private ImageLoadListener<JobItem> listener;

        private WeakReference<ImageLoadListener<JobItem>> listenerRef;

    }

    /**
     * Stored as an ImageView's tag: desiredItem is what the newest load asked for, appliedItem
     * what the view last received.
     */
    static class ImageViewTagContainer<JobItem> {

        private JobItem desiredItem;

        private JobItem appliedItem;

        private ImageViewTagContainer(final JobItem desiredItem, final JobItem appliedItem) {
            this.desiredItem = desiredItem;
            this.appliedItem = appliedItem;
        }

    }

    /**
     * Common shape of what sits on the incoming stack; a null item means the target should want
     * nothing.
     */
    interface Request<JobItem> {

        JobItem getItem();

        Object getTarget();

    }

    /**
     * Cancels a target: the master records a null desired item for it, so pending loads for that
     * target stop being delivered.
     */
    static class UnloadTargetRequest<JobItem> implements Request<JobItem> {

        WeakReference<Object> targetRef;

        /**
         * Captured target hash; equality and hashCode use it alone, so duplicate unloads of one
         * target collapse in removeDuplicates.
         */
        private int targetHash;

        @Override
        public final JobItem getItem() {
            return null;
        }

        @Override
        public final Object getTarget() {
            return targetRef.get();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof UnloadTargetRequest)) {
                return false;
            }

            UnloadTargetRequest other = (UnloadTargetRequest) o;
            return targetHash == other.targetHash;
        }

        @Override
        public int hashCode() {
            return targetHash;
        }

        @Override
        public String toString() {
            return "UnloadTarget{" + targetRef.get() + "}";
        }

    }

    /**
     * One load of item into a target; equal when items are equal and target hashes match, which
     * lets the master drop repeated loads and detect the same load already waiting or loading.
     */
    public static class LoadImageRequest<JobItem, ImageSource> implements Request<JobItem> {

        JobItem item;

        /**
         * Held weakly so a queued load does not keep its target alive; a cleared reference makes
         * the request be skipped.
         */
        WeakReference<Object> targetRef;

        /**
         * Resolved at decode and delivery time; a cleared weak handler makes the request skip
         * both.
         */
        private ImageLoadHandlerRef<JobItem, ImageSource> handlerRef;

        private ImageLoadListenerRef<JobItem> listenerRef;

        /**
         * Recorded by load from target.hashCode(), so the request keeps its identity after the
         * target is collected.
         */
        private int targetHash;

        @Override
        public final JobItem getItem() {
            return item;
        }

        @Override
        public final Object getTarget() {
            return targetRef.get();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof LoadImageRequest)) {
                return false;
            }

            LoadImageRequest other = (LoadImageRequest) o;
            return item.equals(other.item) && targetHash == other.targetHash;
        }

        /**
         * Sum of item and target hashes, consistent with equals.
         */
        @Override
        public int hashCode() {
            return item.hashCode() + targetHash;
        }

        @Override
        public String toString() {
            return "LoadImage{" + item + ":" + targetRef.get() + "}";
        }

    }

    public static class SimpleImageLoadListener<JobItem> implements ImageLoadListener<JobItem> {

    }

    public static abstract class FileImageLoadHandler<JobItem>
    implements ImageLoadHandler<JobItem, File> {

    }

    /**
     * Decodes File sources; a source of another type fails the cast with ClassCastException, which
     * decodeWithHandler does not catch, ending the worker.
     */
    public static class FileImageViewImageLoadHandler<JobItem>
    extends ImageViewImageLoadHandler {

        @Override
        public final Bitmap decode(final Object source) throws Exception {
            return JSAImageUtil.loadBitmap((File) source);
        }

    }

    /**
     * Same File decoding on top of the cross-fading handler.
     */
    public static class FileCrossFadeImageViewImageLoadHandler<JobItem>
    extends CrossFadeImageViewImageLoadHandler {

        @Override
        public final Bitmap decode(final Object source) throws Exception {
            return JSAImageUtil.loadBitmap((File) source);
        }

    }

    /**
     * Fixes the source type to File; arguments pass straight through BaseImageLoader to the
     * JSAImageLoader constructor.
     */
    public static class FileImageLoader<JobItem extends Serializable>
    extends JSAImageLoader.BaseImageLoader<JobItem, File> {

        public FileImageLoader(Context context, Class<? extends JSABackgroundJob<File>> jobClass, int maxThreads) {
            super(context, jobClass, maxThreads);
        }
    }

    public static abstract class BaseImageLoader<JobItem extends Serializable, ImageSource>
    extends JSAImageLoader<JobItem, ImageSource> {

        protected BaseImageLoader(Context context, Class<? extends JSABackgroundJob<ImageSource>> jobClass, int maxThreads) {
            super(context, jobClass, maxThreads);
        }
    }

    // Use ---------------------------------------------------------------------------------

    /**
     * Each load runs a new jobClass job, given the item under "item", for the source that the
     * target's handler decodes; at most maxThreads jobs run at once. Bitmaps are applied on the
     * thread that creates the loader.
     */
    public JSAImageLoader(Context context, Class<? extends JSABackgroundJob<ImageSource>> jobClass, int maxThreads) {
        // Keeps the application context, which is what each job receives, rather than the caller's
        // context.
        this.context = context.getApplicationContext();
        // Bound to the current thread's Looper; the no-argument Handler constructor throws if this
        // thread has none, so the loader must be built on a Looper thread such as the main thread.
        this.handler = new Handler();
        this.jobClass = jobClass;
        this.maxThreads = maxThreads;
        masterLock = new Object();
        queueLock = new Object();
        incomingRequests = new Stack<>();
        pendingRequests = new HashMap<>();
        itemQueue = new Stack<>();
        loadingRequests = new Stack<>();
        targetItems = new WeakHashMap<>();
        bitmapCache = new HashMap<>();
        // owner is set before start so the master can reach this loader's state; as a daemon it
        // does not keep the JVM from exiting.
        MasterThread masterThread = new MasterThread();
        masterThread.owner = this;
        masterThread.setDaemon(true);
        masterThread.start();
    }

    /**
     * Loads the item's bitmap into the target, replacing any earlier request for that target. An
     * ImageView target records the item as the one it wants.
     */
    public void load(JobItem item, Object target, ImageLoadHandler<JobItem, ImageSource> handler) {
        // The tag is updated on the caller's thread before the request is queued, so a delivery
        // already posted for an older item sees the new desired item and is dropped; the applied
        // item is carried over.
        if (target instanceof ImageView) {
            ((ImageView) target).setTag(new ImageViewTagContainer<JobItem>(item, handler.getAppliedItem(target)));
        }
        LoadImageRequest<JobItem, ImageSource> request = new LoadImageRequest<>();
        request.item = item;
        request.targetRef = new WeakReference<>(target);
        // Hash taken now so equality still works after the weak target is cleared.
        request.targetHash = target.hashCode();
        request.handlerRef = new ImageLoadHandlerRef<>();
        // The handler is kept strongly, so it lives as long as the request does.
        request.handlerRef.handler = handler;
        request.listenerRef = new ImageLoadListenerRef<>();
        // incomingRequests has its own monitor, so load does not wait on queueLock while the
        // master or a worker holds it.
        synchronized (incomingRequests) {
            incomingRequests.push(request);
        }
        // Setting the flag under masterLock before notify means a wake arriving while the master
        // is busy is not lost: the master checks the flag before waiting.
        synchronized (masterLock) {
            masterWakeRequested = true;
            masterLock.notify();
        }
    }

    // Implementation Members ------------------------------------------------------------

    private static int threadCounter;

    /**
     * Stack of unprocessed requests from load; the master copies and clears it under its monitor.
     */
    private Stack<Request<JobItem>> incomingRequests;

    /**
     * Worker that loads items until the queue is empty, more than maxThreads are running or it is
     * interrupted; on every exit it decrements runningThreads and wakes the master so it can start
     * replacements.
     */
    class ImageLoaderThread extends Thread {

        // fields ------------------------------------------------------------------------

        private final int threadId;

        // life --------------------------------------------------------------------------

        ImageLoaderThread(final int id) {
            this.setPriority(NORM_PRIORITY - 1);
            this.threadId = id;
        }

        // behaviour ---------------------------------------------------------------------

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("JSAImageLoader.ImageLoaderThread-" + threadId);

                log("image loader thread started");

                while (!Thread.interrupted()) {
                    // should leave loop when nothing to do

                    synchronized (queueLock) {
                        // Read under queueLock, which the master holds while it fills itemQueue
                        // and starts workers.
                        if (runningThreads > maxThreads) {
                            log("excessive threads running, leaving loop");
                            return;
                        }

                        if (itemQueue.size() == 0) {
                            log("no next image to load, leaving loop");
                            return;
                        }
                    }

                    loadNextItem();
                }

                log("thread interrupted, leaving loop");
            } catch (Exception ex) {
                // Any exception from a job or decode is logged and ends this worker; the finally
                // block still releases its slot.
                JSALogUtil.logExceptionForClass("error loading image", ex, JSAImageLoader.class);
            } finally {
                log("thread killed");

                synchronized (queueLock) {
                    runningThreads--;
                }

                // Waking the master lets it start a new worker if items were queued meanwhile.
                synchronized (masterLock) {
                    masterWakeRequested = true;
                    masterLock.notify();
                }
            }
        }

    }

    /**
     * Takes the newest queued request, skips it if no live target still wants its item, otherwise
     * runs the job outside queueLock, decodes, caches and notifies under queueLock, and finally
     * drops the item's pending list and loading entry.
     */
    private void loadNextItem() throws Exception {
        LoadImageRequest<JobItem, ImageSource> request = null;

        JobItem jobItem;
        synchronized (queueLock) {
            // Reached only after the worker saw a non-empty itemQueue under this same lock;
            // itemQueue is a stack, so the most recently queued item is loaded first.
            request = itemQueue.pop();

            jobItem = request.item;

            List<LoadImageRequest<JobItem, ImageSource>> requests = pendingRequests.get(jobItem);

            boolean jobRequired = false;

            // A target wants this item when targetItems maps it to an equal item; e.g. if a row
            // asked for A then B, A's request finds B and does not count.
            for (LoadImageRequest<JobItem, ImageSource> req : requests) {
                Object target = req.targetRef.get();
                if (target == null) {
                    continue;
                }

                JobItem desiredItem = targetItems.get(target);
                if (jobItem.equals(desiredItem)) {
                    jobRequired = true;
                    break;
                }
            }

            // No waiter left: removing the item's pending list lets a later load of it queue
            // afresh.
            if (!jobRequired) {
                log("job item load not required: " + request);
                pendingRequests.remove(jobItem);
                return;
            }

            jobItem = request.item;

            // Listed as loading so the master attaches new requests for this item to it rather
            // than queueing the item twice.
            loadingRequests.push(request);
            log("loading request added: " + request +
              ", loading request count: " + loadingRequests.size());
        }

        try {
            // A fresh job instance per item; reflection failures propagate and end this worker.
            Constructor<? extends JSABackgroundJob<ImageSource>> constructor =
            jobClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            JSABackgroundJob<ImageSource> jobInst = constructor.newInstance();
            Bundle args = new Bundle();
            // The job reads the item under key "item"; this is why JobItem must be Serializable.
            args.putSerializable("item", jobItem);
            log("job executed for job item: " + jobItem);
            // Runs synchronously on this worker outside queueLock, so the master and other workers
            // can proceed while it works.
            ImageSource decode = jobInst.execute(context, args, handler, null);
            // A null source ends the load without caching; the finally block still clears the
            // item's entries so it can be requested again.
            if (decode == null) {
                log("job ignored due to null source: " + jobItem);
                return;
            }

            synchronized (queueLock) {
                // Decoding runs while queueLock is held, after the job has finished.
                Bitmap bitmap = loadBitmap(jobItem, decode);

                if (bitmap != null) {
                    // Cached by item behind a SoftReference, so later loads of the item are served
                    // by the master while the bitmap has not been reclaimed.
                    bitmapCache.put(jobItem, new SoftReference<>(bitmap));
                } else {
                    // failed loads leave the bitmap cache untouched
                    log("job ignored do to null bitmap: " + jobItem);
                    return;
                }

                // Runs before finally removes the pending list, so every request collected while
                // the job ran is notified.
                notifyTargets(bitmap, jobItem);
            }
        } finally {
            synchronized (queueLock) {
                if (request != null) {
                    loadingRequests.remove(request);
                    // Removed on success and failure alike; after a failed load the waiting
                    // requests are dropped and a new load of the item queues again.
                    pendingRequests.remove(jobItem);
                    log("loading request removed: " + request +
                      ", loading request count: " + loadingRequests.size());
                }
            }
        }
    }

    /**
     * Whether an equal request, same item and same target hash, is waiting or loading; guarded by
     * queueLock like the stacks it reads.
     */
    private boolean isRequestQueued(final LoadImageRequest<JobItem, ImageSource> request) {
        for (LoadImageRequest<JobItem, ImageSource> req : this.itemQueue) {
            if (request.equals(req)) {
                return true;
            }
        }

        for (LoadImageRequest<JobItem, ImageSource> req : this.loadingRequests) {
            if (request.equals(req)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether any request for item is waiting or loading, used to attach new requests to an
     * existing load instead of starting a second job.
     */
    private boolean isItemQueued(final JobItem item) {
        for (LoadImageRequest<JobItem, ImageSource> request : this.itemQueue) {
            if (item.equals(request.item)) {
                return true;
            }
        }

        for (LoadImageRequest<JobItem, ImageSource> req : this.loadingRequests) {
            if (item.equals(req.item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delivers to each pending request whose target is still alive and still mapped to jobItem in
     * targetItems; called with queueLock held.
     */
    private void notifyTargets(final Bitmap bitmap, final JobItem jobItem) {
        List<LoadImageRequest<JobItem, ImageSource>> requests = pendingRequests.get(jobItem);

        for (LoadImageRequest<JobItem, ImageSource> request : requests) {
            Object target = request.targetRef.get();
            if (target == null) {
                continue;
            }

            JobItem desiredItem = targetItems.get(target);
            if (!jobItem.equals(desiredItem)) {
                continue;
            }

            JobItem newRequestItem = request.item;

            // The strong handler wins; otherwise the weak one, which deliverBitmap treats as
            // absent once collected.
            ImageLoadHandler<JobItem, ImageSource> handler =
              request.handlerRef.handler != null ?
                request.handlerRef.handler : request.handlerRef.handlerRef.get();

            ImageLoadListener<JobItem> listener =
              request.listenerRef.listener != null ?
                request.listenerRef.listener : request.listenerRef.listenerRef != null ?
                request.listenerRef.listenerRef.get() : null;

            deliverBitmap(bitmap, newRequestItem, handler, listener, target);
        }
    }

    private void deliverBitmap(final Bitmap bitmap, final JobItem jobItem,
      final ImageLoadHandler<JobItem, ImageSource> handler,
      final ImageLoadListener<JobItem> listener, final Object target) {
        // A missing bitmap, item, target or handler drops the delivery silently.
        if (bitmap == null || jobItem == null || target == null || handler == null) {
            return;
        }

        log("bitmap for item: " + jobItem + " scheduled to set against target: " + target);

        // An item that implements JobItemBitmapResampler supplies the bitmap applied instead of
        // the decoded one.
        final JobItemBitmapResampler<JobItem> resampler =
          jobItem instanceof JobItemBitmapResampler ? (JobItemBitmapResampler<JobItem>)jobItem : null;
        final Bitmap setBitmap = resampler != null ? resampler.getBitmap() : bitmap;

        // Posted to the constructing thread's Handler, so the handler methods run there rather
        // than on the master or a worker.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the Handler thread because the target may have asked for another
                // item, or already shown this one, after the delivery was scheduled.
                JobItem desiredItem = handler.getDesiredItem(target);
                JobItem appliedItem = handler.getAppliedItem(target);

                if (!jobItem.equals(desiredItem)) {
                    log("bitmap for item: " + jobItem + " ignored, no longer desired for target: "
                      + target + ". desired item: " + desiredItem);
                } else if (jobItem.equals(appliedItem)) {
                    log("bitmap for item: " + jobItem + " ignored, already applied to target: "
                      + target);
                } else {
                    log("bitmap for item: " + jobItem + " set against target: " + target +
                      " using handler: " + handler);
                    // applyBitmap first, then bindTarget records the item as applied; a repeat
                    // delivery of the same item then takes the already-applied branch.
                    handler.applyBitmap(jobItem, target, setBitmap);
                    handler.bindTarget(jobItem, target);
                }
            }
        });
    }

    /**
     * Turns an OutOfMemoryError from decode into a null bitmap, which loadNextItem treats as a
     * failed load; other exceptions pass through.
     */
    private static Bitmap decodeWithHandler(
      final ImageLoadHandler handler, final Object source) throws Exception {
        Bitmap bitmap;

        try {
            bitmap = handler.decode(source);
        } catch (OutOfMemoryError ex) {
            bitmap = null; // out of memory is treated as a failed load
        }

        return bitmap;
    }

    /**
     * Decodes once, with the first pending request whose handler is still reachable; null if none
     * is, or if decoding runs out of memory.
     */
    private Bitmap loadBitmap(final JobItem jobItem,
      final ImageSource source) throws Exception {
        Bitmap bitmap = null;

        List<LoadImageRequest<JobItem, ImageSource>> requests = pendingRequests.get(jobItem);

        for (LoadImageRequest<JobItem, ImageSource> loadRequest : requests) {
            ImageLoadHandler<JobItem, ImageSource> handler =
              loadRequest.handlerRef.handler != null ?
                loadRequest.handlerRef.handler : loadRequest.handlerRef.handlerRef.get();

            if (handler != null) {
                bitmap = decodeWithHandler(handler, source);
                break;
            }
        }

        return bitmap;
    }

    // guarded by queueLock
    private Map<JobItem, List<LoadImageRequest<JobItem, ImageSource>>> pendingRequests;
    /**
     * Stack with one entry per item not yet picked up by a worker; workers pop the newest first.
     */
    private Stack<LoadImageRequest<JobItem, ImageSource>> itemQueue;
    /**
     * Requests whose jobs are running; an item listed here absorbs new requests without a second
     * job.
     */
    private Stack<LoadImageRequest<JobItem, ImageSource>> loadingRequests;
    /**
     * Each target's newest desired item as seen by the master, null after an unload; weak keys let
     * collected targets drop out.
     */
    private WeakHashMap<Object, JobItem> targetItems;
    /**
     * Decoded bitmaps by item, softly held so memory pressure can reclaim them.
     */
    private Map<JobItem, SoftReference<Bitmap>> bitmapCache;

    /**
     * Live worker count, raised by the master before each start and lowered in each worker's
     * finally block.
     */
    private int runningThreads;
    /**
     * Single lock for the maps, stacks, runningThreads and pendingFlags.
     */
    private Object queueLock;

    /**
     * Daemon loop that turns incoming requests into queued work and starts workers, then sleeps on
     * masterLock until load or a finishing worker wakes it.
     */
    class MasterThread extends Thread {

        // fields ------------------------------------------------------------------------

        JSAImageLoader<JobItem, ImageSource> owner;

        // behaviour ---------------------------------------------------------------------

        @Override
        public void run() {
            Thread.currentThread().setName("JSAImageLoader.MasterThread");

            while (true) {
                synchronized (owner.queueLock) {
                    owner.log("master thread woken");

                    // The CLEAR flag empties target, pending and queue state before new requests
                    // are read; the bitmap cache and loading requests are kept.
                    if (owner.pendingFlags != 0) {
                        if ((owner.pendingFlags & Flag.CLEAR) != 0) {
                            owner.log("image loader cleared");
                            owner.targetItems.clear();
                            owner.pendingRequests.clear();
                            owner.itemQueue.clear();
                        }

                        owner.pendingFlags = 0;
                    }

                    // Drained under the incoming stack's monitor, nested inside queueLock; load
                    // holds only that monitor while pushing.
                    List<Request<JobItem>> requests = new ArrayList<>();
                    synchronized (owner.incomingRequests) {
                        requests.addAll(owner.incomingRequests);
                        owner.incomingRequests.clear();
                    }

                    // Equal requests collapse here, e.g. two loads of item A into the same view
                    // become one.
                    JSAArrayUtil.removeDuplicates(requests);

                    // First pass: each request with a live target sets that target's desired item,
                    // so when one batch holds loads of A then B for a view, B, put last, is what
                    // the view ends up wanting.
                    for (Request<JobItem> unknown : requests) {
                        Request<JobItem> request = unknown;
                        Object target = request.getTarget();
                        if (target == null) {
                            owner.log("request ignored, null target: " + request);
                            continue;
                        }

                        owner.targetItems.put(target, request.getItem());
                    }

                    // all target items are set or replaced now

                    for (Request<JobItem> unknown : requests) {
                        // Second pass: each request is judged against the final desired items from
                        // the first pass.
                        UnloadTargetRequest<JobItem> unloadRequest = null;
                        LoadImageRequest<JobItem, ImageSource> loadRequest = null;

                        if (unknown instanceof UnloadTargetRequest) {
                            unloadRequest = (UnloadTargetRequest) unknown;
                        } else if (unknown instanceof LoadImageRequest) {
                            loadRequest = (LoadImageRequest) unknown;
                        }

                        if (unloadRequest != null) {
                            Object target = unloadRequest.targetRef.get();
                            if (target == null) {
                                owner.log("request ignored, null target: " + unloadRequest);
                                continue;
                            }

                            // An unload only stands if no later load in the batch gave the target
                            // an item; it queues nothing itself.
                            JobItem desiredItem = owner.targetItems.get(target);
                            if (desiredItem != null) {
                                owner.log("request ignored, later target set: " + unloadRequest);
                                continue;
                            }
                        } else {
                            Object target = loadRequest.targetRef.get();
                            if (target == null) {
                                owner.log("request ignored, null target: " + loadRequest);
                                continue;
                            }

                            JobItem desiredItem = owner.targetItems.get(target);
                            // Superseded loads are dropped here, e.g. A's request when the same
                            // batch later asked the view for B.
                            if (!loadRequest.item.equals(desiredItem)) {
                                owner.log("request for item: " + loadRequest.item +
                                  " ignored, later item set: " + desiredItem);
                                continue;
                            }

                            // A cache hit skips the job and delivers at once; the handler and
                            // listener are resolved as in notifyTargets.
                            SoftReference<Bitmap> pendingCache = owner.bitmapCache.get(loadRequest.item);
                            Bitmap pendingBitmap = pendingCache != null ? pendingCache.get() : null;
                            if (pendingBitmap != null) {
                                owner.deliverBitmap(pendingBitmap, loadRequest.item,
                                  loadRequest.handlerRef.handler != null ?
                                    loadRequest.handlerRef.handler :
                                    loadRequest.handlerRef.handlerRef.get(),
                                  loadRequest.listenerRef.listener != null ?
                                    loadRequest.listenerRef.listener :
                                    loadRequest.listenerRef.listenerRef != null ?
                                      loadRequest.listenerRef.listenerRef.get() : null, target);
                            } else {
                                List<LoadImageRequest<JobItem, ImageSource>> currentRequests =
                                  owner.pendingRequests.get(desiredItem);

                                // An equal request already waiting or loading will be delivered,
                                // so this copy is dropped without joining the pending list.
                                if (owner.isRequestQueued(loadRequest)) {
                                    owner.log("request ignored, identical request unloaded or loading: " + loadRequest);
                                    continue;
                                }

                                // Otherwise the request joins its item's pending list, created on
                                // first use.
                                currentRequests = currentRequests == null ?
                                  new ArrayList<LoadImageRequest<JobItem, ImageSource>>() : currentRequests;
                                currentRequests.add(loadRequest);
                                owner.pendingRequests.put(desiredItem, currentRequests);

                                // Only the first request for an item goes on itemQueue; later ones
                                // just wait on the pending list.
                                if (owner.isItemQueued(desiredItem)) {
                                    // the already queued item will complete this request too
                                    owner.log("request not moved to unloaded, identical job item: " + loadRequest);
                                    continue;
                                }

                                owner.log("item moved from holding bay into item queue: " + desiredItem);

                                owner.itemQueue.push(loadRequest);
                            }
                        }
                    }

                    // Starts maxThreads - runningThreads workers, capped by queue size; e.g. with
                    // maxThreads 3, 1 running and 5 queued, 2 start, and with 1 queued, 1 starts.
                    if (owner.runningThreads < owner.maxThreads) {
                        int totalLoadRequests = owner.itemQueue.size();

                        if (totalLoadRequests != 0) {
                            final int threadsNeeded = owner.maxThreads - owner.runningThreads;
                            final int threadsToStart = Math.min(threadsNeeded, totalLoadRequests);

                            for (int i = 0; i < threadsToStart; ++i) {
                                ImageLoaderThread imageLoaderThread;
                                // threadCounter is shared by every loader, so queueLock alone
                                // does not guard it.
                                synchronized (JSAImageLoader.class) {
                                    imageLoaderThread = owner.new ImageLoaderThread(threadCounter++);
                                }
                                // Counted before start, still under queueLock, so the new worker's
                                // own checks include itself.
                                owner.runningThreads++;
                                imageLoaderThread.start();
                            }
                        }
                    }
                }

                synchronized (owner.masterLock) {
                    try {
                        // Skips waiting when a wake was requested while the master was busy; the
                        // flag is reset in finally either way, so one flag covers any number of
                        // wakes.
                        if (!owner.masterWakeRequested) {
                            owner.masterLock.wait();
                        }
                    } catch (InterruptedException ex) {
                        // An interrupt is only logged; the loop continues.
                        if (owner.loggingEnabled) {
                            String threadId = Thread.currentThread().getName();
                            JSALogUtil.logVerboseException(JSALogUtil.getCallerName() + ": error waiting on master thread [" + threadId + "]", ex, JSAImageLoader.class);
                        }
                    } finally {
                        owner.masterWakeRequested = false;
                    }
                }
            }
        }

    }

    /**
     * Set with masterLock held by load and by finishing workers, read and cleared by the master
     * under the same lock.
     */
    private boolean masterWakeRequested;

    /**
     * Bit values for pendingFlags.
     */
    private static class Flag {

        // fields ------------------------------------------------------------------------

        private static final int CLEAR = 0x1;

    }

    // applied by the master thread while it holds queueLock
    private int pendingFlags;

    /**
     * Appends the thread name in brackets after the caller name and text; does nothing unless
     * loggingEnabled.
     */
    private void log(final String text) {
        if (!loggingEnabled) {
            return;
        }

        String threadName = Thread.currentThread().getName();
        JSALogUtil.logVerboseForClass(JSALogUtil.getCallerName() + ": " + text + " [" + threadName + "]",
          JSAImageLoader.class);
    }

}
