/*
 * Suppresses repeated or rapid item clicks on AdapterView widgets by putting a wrapper listener in
 * front of the listener already registered on each view. The static factories build a guard, read
 * each view's current listener through reflection, and replace it with a
 * GuardedOnItemClickListener that holds both the original listener and the guard. On each click
 * the wrapper asks the guard whether that position is being watched: if so the click is dropped,
 * otherwise the original listener runs and the guard starts watching. Watching is a delayed
 * message still pending on a main-looper Handler, so it ends by itself after the watch period, or
 * at once through rest().
 */
package clickguard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.lang.reflect.Field;

/**
 * 防止AdapterView item重复点击、快速点击的框架.
 */
public abstract class ItemClickGuard {

    // 默认观察时间：1秒
    public static final long DEFAULT_WATCH_PERIOD_MILLIS = 1000L;

    // 默认不按item分别观察
    public static final boolean DEFAULT_ITEM_SPLIT = false;

    /**
     * 创建一个默认观察间隔为1秒的新守卫.
     *
     * @return 一个新的守卫实例
     */
    public static ItemClickGuard newGuard() {
        return newGuard(DEFAULT_WATCH_PERIOD_MILLIS, DEFAULT_ITEM_SPLIT);
    }

    /**
     * 通过指定观察间隔创建一个新的守卫.
     *
     * @param watchPeriodMillis 观察间隔时间(ms)
     * @param itemSplit         是否按item分别观察
     * @return 一个新的守卫实例
     */
    public static ItemClickGuard newGuard(long watchPeriodMillis, boolean itemSplit) {
        return new ItemClickGuardImpl(watchPeriodMillis, itemSplit);
    }

    /**
     * 将OnItemClickListener包装成GuardedOnItemClickListener，观察间隔为1秒.
     * 每个点击item重复点击只会触发一次真正的事件。
     *
     * @param onItemClickListener 被包装的事件监听器
     * @return GuardedOnItemClickListener的实例
     */
    public static GuardedOnItemClickListener wrap(OnItemClickListener onItemClickListener) {
        // Each call builds a new guard, so listeners wrapped by separate calls never block one
        // another; pass the same guard to wrap(guard, listener) to make several listeners share
        // one watch state.
        return wrap(newGuard(), onItemClickListener);
    }

    public static GuardedOnItemClickListener wrap(long watchPeriodMillis, boolean itemSplit,
                                                  OnItemClickListener onItemClickListener) {
        return newGuard(watchPeriodMillis, itemSplit).wrapOnItemClickListener(onItemClickListener);
    }

    public static GuardedOnItemClickListener wrap(ItemClickGuard guard,
                                                  OnItemClickListener onItemClickListener) {
        return guard.wrapOnItemClickListener(onItemClickListener);
    }

    /**
     * 用于守卫adapterView, 观察间隔默认为1秒.
     *
     * @param adapterView  支持点击事件的子控件
     * @param adapterViews 支持点击事件的子控件
     * @return 守卫的实例
     */
    public static ItemClickGuard guard(AdapterView adapterView, AdapterView... adapterViews) {
        return guard(DEFAULT_WATCH_PERIOD_MILLIS, DEFAULT_ITEM_SPLIT, adapterView, adapterViews);
    }

    public static ItemClickGuard guard(long watchPeriodMillis, boolean itemSplit,
                                       AdapterView adapterView,
                                       AdapterView... adapterViews) {
        return guard(newGuard(watchPeriodMillis, itemSplit), adapterView, adapterViews);
    }

    public static ItemClickGuard guard(ItemClickGuard guard, AdapterView adapterView,
                                       AdapterView... adapterViews) {
        // Every given view gets a wrapper around the same guard, so with itemSplit false a click
        // in any of these views blocks clicks in all of them for the watch period, and with
        // itemSplit true the same position in different views blocks itself across views.
        return guard.addAll(adapterView, adapterViews);
    }

    public static ItemClickGuard guardAll(Iterable<AdapterView> adapterViews) {
        return guardAll(DEFAULT_WATCH_PERIOD_MILLIS, DEFAULT_ITEM_SPLIT, adapterViews);
    }

    public static ItemClickGuard guardAll(long watchPeriodMillis, boolean itemSplit,
                                          Iterable<AdapterView> adapterViews) {
        return guardAll(newGuard(watchPeriodMillis, itemSplit), adapterViews);
    }

    public static ItemClickGuard guardAll(ItemClickGuard guard, Iterable<AdapterView> adapterViews) {
        return guard.addAll(adapterViews);
    }

    /**
     * The guard is recovered from the listener currently set on the view, so this only works after
     * add(), guard() or guardAll() has installed a wrapper; a null view gives a
     * NullPointerException from retrieveOnItemClickListener.
     */
    public static ItemClickGuard get(AdapterView adapterView) {
        OnItemClickListener onItemClickListener = retrieveOnItemClickListener(adapterView);
        if (onItemClickListener instanceof GuardedOnItemClickListener) {
            return ((GuardedOnItemClickListener) onItemClickListener).getItemClickGuard();
        } else {
            throw new IllegalStateException("The adapter view (id: 0x" +
                    Integer.toHexString(adapterView.getId()) + ") isn't guarded by ItemClickGuard!");
        }
    }

    /**
     * The private constructor means only classes nested in this one, such as ItemClickGuardImpl,
     * can extend the guard; instances come from newGuard.
     */
    private ItemClickGuard() {
    }

    /**
     * 启动观察.
     *
     * @param position AdapterView item的position
     */
    public abstract void watch(int position);

    /**
     * 停止观察.
     */
    public abstract void rest();

    /**
     * 是否处于观察状态.
     *
     * @param position AdapterView item的position
     * @return true if it is.
     */
    public abstract boolean isWatching(int position);

    /**
     * 为{@linkplain AdapterView}添加守卫.
     * 要求{@linkplain AdapterView}已经注册了一个{@linkplain AdapterView.OnItemClickListener}
     * 否则会抛出IllegalStateException异常
     *
     * @param adapterView ListView/GridView等子控件
     * @return 子控件守卫
     */
    public ItemClickGuard add(AdapterView adapterView) {
        if (adapterView == null) {
            throw new IllegalArgumentException("Adapter view shouldn't be null!");
        }

        // The existing listener must be read because the wrapper forwards to it; if it is already
        // a wrapper, wrapOnItemClickListener throws IllegalArgumentException, so adding the same
        // view twice fails instead of stacking guards.
        OnItemClickListener originListener = retrieveOnItemClickListener(adapterView);
        if (originListener == null) {
            throw new IllegalStateException("Haven't set an OnItemClickListener to AdapterView (id: 0x" +
                    Integer.toHexString(adapterView.getId()) + ")!");
        }

        // From here on the view's own listener is the wrapper, and the original listener is
        // reachable only through it.
        adapterView.setOnItemClickListener(wrapOnItemClickListener(originListener));
        return this;
    }

    public ItemClickGuard addAll(AdapterView adapterView, AdapterView... adapterViews) {
        // Views are added in order with no rollback: if a later view is null or has no listener
        // and throws, the views before it stay wrapped.
        add(adapterView);
        for (AdapterView view : adapterViews) {
            add(view);
        }
        return this;
    }

    public ItemClickGuard addAll(Iterable<AdapterView> adapterViews) {
        // An empty Iterable leaves the guard unchanged and still returns it.
        for (AdapterView view : adapterViews) {
            add(view);
        }
        return this;
    }

    /**
     * 通过Reflection api获取AdapterView的OnItemClickListener
     *
     * @return 原先注册的OnItemClickListener，如果没有则为null
     */
    public static OnItemClickListener retrieveOnItemClickListener(AdapterView adapterView) {
        if (adapterView == null) {
            throw new NullPointerException("Given adapter view is null!");
        }

        // Returns null when no listener has been set on the view.
        return ListenerGetter.get(adapterView);
    }

    public GuardedOnItemClickListener wrapOnItemClickListener(OnItemClickListener onItemClickListener) {
        if (onItemClickListener == null) {
            throw new IllegalArgumentException("onItemClickListener shouldn't be null!");
        }
        // Rejecting an existing wrapper keeps a single guard layer per listener, so
        // getItemClickGuard on a view's listener returns the guard that actually filters its
        // clicks.
        if (onItemClickListener instanceof GuardedOnItemClickListener) {
            throw new IllegalArgumentException("Can't wrap GuardedOnItemClickListener!");
        }
        return new InnerGuardedOnItemClickListener(onItemClickListener, this);
    }

    static class ListenerGetter {
        /**
         * Built when ListenerGetter is first used, so the field lookup and setAccessible run once
         * and the same Field is reused for every view.
         */
        private static ListenerGetter IMPL = new ListenerGetter();

        private Field mOnItemClickListenerField;

        static OnItemClickListener get(AdapterView adapterView) {
            return IMPL.getOnItemClickListener(adapterView);
        }

        ListenerGetter() {
            // Looks up AdapterView's non-public listener field by name; if it is absent, the
            // RuntimeException from getField is thrown while ListenerGetter initializes, so the
            // first get call fails with it wrapped in an ExceptionInInitializerError.
            mOnItemClickListenerField = getField(AdapterView.class, "mOnItemClickListener");
        }

        public OnItemClickListener getOnItemClickListener(AdapterView adapterView) {
            return (OnItemClickListener) getFieldValue(mOnItemClickListenerField, adapterView);
        }

        static Field getField(@SuppressWarnings("rawtypes") Class cls, String fieldName) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                // Needed because the field is not public; without it field.get would throw
                // IllegalAccessException.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                throw new RuntimeException("Can't get " + fieldName + " of " + cls.getName());
            }
        }

        static Field getField(String className, String fieldName) {
            try {
                return getField(Class.forName(className), fieldName);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Can't find class: " + className);
            }
        }

        static Object getFieldValue(Field field, Object inst) {
            Object result = null;
            try {
                // An IllegalAccessException is swallowed and yields null, which callers cannot
                // tell apart from a view with no listener set.
                result = field.get(inst);
            } catch (IllegalAccessException ignored) {
            }

            return result;
        }
    }

    private static class ItemClickGuardImpl extends ItemClickGuard {
        /**
         * The what code of the shared timer message; it lives on mHandler, apart from the position
         * codes on mSplitHandler, so position 0 never collides with it.
         */
        private static final int WATCHING = 0;
        /**
         * No handleMessage is overridden, so delivered messages do nothing and serve only as
         * timers whose pending state hasMessages checks.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        private final Handler mSplitHandler = new Handler(Looper.getMainLooper());

        private boolean mItemSplit;

        private final long mWatchPeriodMillis;

        ItemClickGuardImpl(long watchPeriodMillis, boolean itemSplit) {
            this.mWatchPeriodMillis = watchPeriodMillis;
            this.mItemSplit = itemSplit;
        }

        @Override
        public void watch(int position) {
            // Both handlers get a message on every watch whatever mItemSplit is, and isWatching
            // picks which one to consult. With a 1000 ms period, watch(3) at t=0 makes
            // isWatching(3) true until t=1000; isWatching(5) is then false with split on but true
            // with split off, because the WATCHING message is still pending.
            mHandler.sendEmptyMessageDelayed(WATCHING, mWatchPeriodMillis);
            mSplitHandler.sendEmptyMessageDelayed(position, mWatchPeriodMillis);
        }

        @Override
        public void rest() {
            mHandler.removeMessages(WATCHING);
            // A null token removes every pending position message, so all items become clickable
            // again at once.
            mSplitHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean isWatching(int position) {
            // Watching means a delayed message is still queued; once it has been delivered,
            // hasMessages turns false and the next click passes.
            return mItemSplit ? mSplitHandler.hasMessages(position) : mHandler.hasMessages(WATCHING);
        }
    }

    /**
     * Subclasses made through the public constructors wrap no listener and put their click
     * handling in onItemClicked, whose return value decides whether the guard starts watching.
     */
    public abstract static class GuardedOnItemClickListener implements OnItemClickListener {
        private ItemClickGuard mGuard;
        private OnItemClickListener mWrapped;

        /**
         * The no-argument and period-based constructors each create their own guard, so two
         * listeners built this way never block each other.
         */
        public GuardedOnItemClickListener() {
            this(DEFAULT_WATCH_PERIOD_MILLIS, DEFAULT_ITEM_SPLIT);
        }

        public GuardedOnItemClickListener(long watchPeriodMillis, boolean itemSplit) {
            this(newGuard(watchPeriodMillis, itemSplit));
        }

        public GuardedOnItemClickListener(ItemClickGuard guard) {
            this(null, guard);
        }

        GuardedOnItemClickListener(OnItemClickListener wrapped, ItemClickGuard guard) {
            this.mGuard = guard;
            this.mWrapped = wrapped;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checked before anything else runs, so an ignored click reaches neither the wrapped
            // listener nor onItemClicked.
            if (mGuard.isWatching(position)) {
                onIgnored(view, position, id);
                return;
            }

            // The wrapped listener runs before onItemClicked, and watching starts only after both
            // return normally, so if either throws the guard stays idle and the next click is
            // accepted.
            if (mWrapped != null) {
                mWrapped.onItemClick(parent, view, position, id);
            }

            // Returning false lets the same position be clicked again immediately.
            if (onItemClicked(view, position, id)) {
                mGuard.watch(position);
            }
        }

        /**
         * 用于代替OnItemClickListener.onItemClick方法
         *
         * @return 表示此次点击事件是否真正触发。
         * <strong>如果返回true，则ItemClickGuard将启动对AdapterView item的观察</strong>
         * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
         */
        public abstract boolean onItemClicked(View view, int position, long id);

        /**
         * 当每次重复点击或短时间快速点击时触发.
         * 适合做一些toast提示
         */
        public void onIgnored(View view, int position, long id) {

        }

        public ItemClickGuard getItemClickGuard() {
            return mGuard;
        }
    }

    /**
     * Used for wrapped listeners: returning true makes every accepted click start the watch
     * period, and ignored clicks are dropped without any feedback.
     */
    static class InnerGuardedOnItemClickListener extends GuardedOnItemClickListener {

        InnerGuardedOnItemClickListener(OnItemClickListener wrapped, ItemClickGuard guard) {
            super(wrapped, guard);
        }

        @Override
        public boolean onItemClicked(View view, int position, long id) {
            return true;
        }

        @Override
        public void onIgnored(View view, int position, long id) {
            // Do nothing.
        }
    }
}
