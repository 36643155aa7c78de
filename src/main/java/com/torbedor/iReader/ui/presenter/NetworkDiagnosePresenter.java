/*
 * Runs a network check made of five diagnose tasks through one DiagnoseTaskQueue and reports each
 * outcome to a NetworkDiagnoseFragment. The five are a DNS server lookup, plus a DNS lookup and an
 * HTTP fetch for each of two hosts. Task callbacks post their view updates through
 * APP.getCurrHandler() and skip them when the view is detached. The callbacks share the httpOk,
 * dnsOk and dnsTime fields: a failed host lookup cancels and dequeues that host's HTTP task, and
 * the queue's finish listener hands the final httpOk verdict to the view. startDiagnose creates
 * every task and the queue, so the callbacks and onDestroyView only see tasks after it has run;
 * saving a screenshot and opening system settings are separate helpers.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.vellelor.cata.zyts.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DiagnoseTaskQueue;
import com.torbedor.iReader.networkDiagnose.task.DnsDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.DnsServerDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.HttpDiagnoseTask;
import com.torbedor.iReader.networkDiagnose.task.SimpleDiagnoseTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ScreenshotUtil;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {
    /**
     * Tasks for the book host, kept as fields so the DNS error callback can cancel and dequeue the
     * matching HTTP task, and so the HTTP callbacks can label results with bookDnsTask's host.
     */
    private DnsDiagnoseTask bookDnsTask;
    private HttpDiagnoseTask bookHttpTask;
    /**
     * Tasks for the network host; networkDnsTask's host also labels every result of
     * networkHttpTask.
     */
    private DnsDiagnoseTask networkDnsTask;
    private HttpDiagnoseTask networkHttpTask;
    public static final int POLL_INTERVAL_MS = 1000;

    /**
     * Overall verdict passed to onDiagnoseFinished; cleared by failed, null or non-"ok" HTTP
     * results and by either host's DNS error, and set back to true only in startDiagnose.
     */
    private boolean httpOk = true;
    /**
     * Whether the DNS server task succeeded; while false, the network DNS callbacks fill the DNS
     * server row themselves.
     */
    private boolean dnsOk = true;
    /**
     * Time taken from the DNS server task's result or error; stays 0 if that task has reported
     * neither.
     */
    private long dnsTime = 0;
    /**
     * Set by DiagnoseFinishListener and cleared by startDiagnose; read through isFinished.
     */
    private boolean finished;

    private DnsServerDiagnoseTask dnsServerTask;

    /**
     * Queue running the five tasks; the DNS error callbacks remove the matching HTTP task from it.
     */
    private DiagnoseTaskQueue diagnoseTask;

    public NetworkDiagnosePresenter(final NetworkDiagnoseFragment fragment) {
        super(fragment);
    }

    /**
     * A result counts as success only when its response, trimmed, equals "ok" exactly, so "ok\n"
     * passes while "OK" or an empty body fails; a null result is reported with time 0.
     */
    private void initNetworkHttpTask() {
        networkHttpTask = new HttpDiagnoseTask(new DiagnoseTask.Callback2<HttpDiagnoseResult>() {
            @Override
            public void onError(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the book task's error path, this clears httpOk even when the view
                        // is detached.
                        httpOk = false;
                        if (isViewAttached()) {
                            getView().onNetworkHttpResult(e.getTime(), networkDnsTask.getHost(), false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    getView().onNetworkHttpResult(httpResult.getTime(), networkDnsTask.getHost(), true);
                                } else {
                                    httpOk = false;
                                    getView().onNetworkHttpResult(httpResult.getTime(), networkDnsTask.getHost(), false);
                                }
                            } else {
                                httpOk = false;
                                getView().onNetworkHttpResult(0, networkDnsTask.getHost(), false);
                            }
                        }
                    }
                });
            }
        }, "https://diag.example/network.html");
    }

    /**
     * Mirrors initNetworkHttpTask for the book host, reporting through onBookHttpResult with the
     * same "ok" test.
     */
    private void initBookHttpTask() {
        bookHttpTask = new HttpDiagnoseTask(new DiagnoseTask.Callback2<HttpDiagnoseResult>() {
            @Override
            public void onError(final DiagnoseException e) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // A book HTTP error clears httpOk only while the view is attached.
                            // A non-"ok" or null book response also clears it.
                            httpOk = false;
                            getView().onBookHttpResult(e.getTime(), bookDnsTask.getHost(), false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final HttpDiagnoseResult httpResult) {
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            if (httpResult != null) {
                                String response = httpResult.getResponse();
                                if (!TextUtils.isEmpty(response) && TextUtils.equals(response.trim(), "ok")) {
                                    getView().onBookHttpResult(httpResult.getTime(), bookDnsTask.getHost(), true);
                                } else {
                                    httpOk = false;
                                    getView().onBookHttpResult(httpResult.getTime(), bookDnsTask.getHost(), false);
                                }
                            } else {
                                httpOk = false;
                                getView().onBookHttpResult(0, bookDnsTask.getHost(), false);
                            }
                        }
                    }
                });

            }
        }, "http://files.example/test.txt");
    }

    /**
     * The error path and the dnsOk assignment run directly in the callback, but dnsTime on success
     * is written only inside the posted runnable, so right after onSuccess getDnsTime can still
     * hold the earlier value.
     */
    private void initDnsServerTask() {
        dnsServerTask = new DnsServerDiagnoseTask(new DiagnoseTask.Callback2<DNSServerResult>() {
            @Override
            public void onError(DiagnoseException e) {
                dnsOk = false;
                dnsTime = e.getTime();
            }

            @Override
            public void onSuccess(final DNSServerResult serverResult) {
                if (serverResult != null) {
                    dnsOk = true;
                    // UI 更新
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dnsTime = serverResult.getTime();
                            if (isViewAttached()) {
                                getView().onDnsServerResult(dnsTime, serverResult.getDnsServer());
                            }
                        }
                    });
                } else {
                    dnsOk = false;
                }
            }
        });
    }

    /**
     * On error it marks httpOk false and cancels and dequeues networkHttpTask; this relies on
     * networkHttpTask and diagnoseTask already existing, which startDiagnose arranges by creating
     * both before start().
     */
    private void initNetworkDnsTask() {
        networkDnsTask = new DnsDiagnoseTask(new DiagnoseTask.Callback2<DNSDiagnoseResult>() {
            @Override
            public void onError(final DiagnoseException e) {
                httpOk = false;
                networkHttpTask.cancel();
                diagnoseTask.remove(networkHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            // When the DNS server task failed, this host's failure time also fills
                            // the DNS server row.
                            if (!dnsOk) {
                                getView().onDnsServerError(e.getTime());
                            }
                            getView().onNetworkDnsResult(e.getTime(), null, false);
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final DNSDiagnoseResult dnsResult) {
                // A null result posts nothing and leaves httpOk unchanged.
                if (dnsResult != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                // With the DNS server task failed, the successful lookup supplies
                                // the DNS server row: the stored dnsTime plus this host's resolved
                                // address.
                                if (!dnsOk) {
                                    getView().onDnsServerResult(dnsTime, dnsResult.getAddress());
                                }
                                getView().onNetworkDnsResult(dnsResult.getTime(), dnsResult.getAddress(), true);
                            }
                        }
                    });
                }
            }
        }, "diag.example");
    }

    /**
     * Same as the network DNS task but for the book host, and it never touches the DNS server row.
     */
    private void initBookDnsTask() {
        bookDnsTask = new DnsDiagnoseTask(new DiagnoseTask.Callback2<DNSDiagnoseResult>() {
            @Override
            public void onError(final DiagnoseException e) {
                httpOk = false;
                bookHttpTask.cancel();
                diagnoseTask.remove(bookHttpTask);
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onBookDnsResult(e.getTime(), null, false);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final DNSDiagnoseResult dnsResult) {
                if (dnsResult != null) {
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().onBookDnsResult(dnsResult.getTime(), dnsResult.getAddress(), true);
                            }
                        }
                    });
                }
            }
        }, "files.example");
    }

    /**
     * Last recorded DNS server time; 0 after startDiagnose until the server task reports.
     */
    public long getDnsTime() {
        return dnsTime;
    }

    /**
     * Opens the system settings screen in a new task; if starting it throws, the failure is only
     * logged, and the hosting activity is finished in both cases.
     */
    public void jumpToNetSetting() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getView().startActivity(intent);
        } catch (Exception e) {
            LOG.e("jumpToNetSetting fail::", e);
        }
        getView().getActivity().finish();
    }

    /**
     * Captures the scroll view in onPrepare, saves that bitmap in compute, and shows a success or
     * failure toast chosen by the Boolean passed to deliverResult.
     */
    public void saveScreenshot(final ScrollView scrollView) {
        new SimpleDiagnoseTask<Boolean>() {
            Bitmap bitmap;

            @Override
            protected void deliverResult(Boolean aBoolean, Exception e) throws Exception {
                APP.showToast(APP.getString(aBoolean ? R.string.diagnose_save_success : R.string.diagnose_save_fail));
            }

            @Override
            protected void onPrepare() throws Exception {
                bitmap = ScreenshotUtil.capture(scrollView);
            }

            @Override
            protected Boolean compute() throws Exception {
                return ScreenshotUtil.save(APP.getAppContext(), bitmap);
            }
        }.execute();
    }

    public boolean isFinished() {
        return finished;
    }

    public void startDiagnose() {
        // All five tasks, the queue and the results are rebuilt on every call.
        // The DNS server task is added first so dnsOk and dnsTime are recorded before the per-host
        // results.
        httpOk = true;
        dnsOk = true;
        dnsTime = 0;
        finished = false;
        // Every task is built before the queue is assigned and started, because the DNS error
        // callbacks read networkHttpTask, bookHttpTask and diagnoseTask when they fire.
        initDnsServerTask();
        initNetworkDnsTask();
        initBookDnsTask();
        initNetworkHttpTask();
        initBookHttpTask();
        diagnoseTask = new DiagnoseTaskQueue();
        diagnoseTask.setOnFinishedListener(new DiagnoseFinishListener())
                .add(dnsServerTask)
                .add(networkDnsTask)
                .add(bookDnsTask)
                .add(networkHttpTask)
                .add(bookHttpTask)
                .start();
    }

    /**
     * Cancels the four host tasks; each null check covers a view destroyed before startDiagnose
     * ever ran.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkDnsTask != null) {
            networkDnsTask.cancel();
        }
        if (bookDnsTask != null) {
            bookDnsTask.cancel();
        }
        if (networkHttpTask != null) {
            networkHttpTask.cancel();
        }
        if (bookHttpTask != null) {
            bookHttpTask.cancel();
        }
    }

    /**
     * 诊断结束 UI更新为 网络是否正常
     */
    private class DiagnoseFinishListener implements DiagnoseTaskQueue.OnFinishedListener {

        /**
         * finished is set in the queue's callback before posting, so isFinished turns true even
         * when the view has detached and no UI update happens.
         */
        @Override
        public void onFinished() {
            finished = true;
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        getView().onDiagnoseFinished(httpOk);
                    }
                }
            });
        }
    }
}
