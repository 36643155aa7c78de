package behavior.report;

/**
 * RealtimeEventUploader ignores the value returned by onSuccess.
 */
public interface UploadListener {
    /**
     * 事件发送成功后的回调
     */
    boolean onSuccess();

    /**
     * 事件发送失败后的回调
     *
     * @return 失败后的处理逻辑, 当返回 true 时, 不执行默认的逻辑, 返回 false 时则执行默认的逻辑
     */
    boolean onFail();
}
