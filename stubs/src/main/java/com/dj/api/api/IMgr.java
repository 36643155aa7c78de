// Stand-in for the app's component API module (com.dj.api, not in the tree): a registry that hands out implementations by interface type; the app's ApiMgr is the implementation.
package com.dj.api.api;

public interface IMgr {
    /** The one registry; Kotlin callers write IMgr.getMgr(), Java callers IMgr.Companion.getMgr(). */
    Companion Companion = new Companion();

    <Api> Api get(Class<Api> cls);

    <Api> void set(Class<Api> cls, Api api);

    int getVersion();

    static IMgr getMgr() {
        return Companion.getMgr();
    }

    final class Companion {
        /** The app's registry object (a Kotlin object), found by name since this module does not depend on the app. */
        private static final String IMPL = "com.torbedor.iReader.app.api.ApiMgr";
        private volatile IMgr mgr;

        private Companion() {
        }

        public IMgr getMgr() {
            IMgr m = mgr;
            if (m == null) {
                try {
                    m = (IMgr) Class.forName(IMPL).getField("INSTANCE").get(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("no IMgr implementation: " + IMPL, e);
                }
                mgr = m;
            }
            return m;
        }

        /** Same as getMgr().get(cls). */
        public <Api> Api get(Class<Api> cls) {
            return getMgr().get(cls);
        }
    }
}
