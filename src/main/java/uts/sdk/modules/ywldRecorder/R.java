package uts.sdk.modules.ywldRecorder;

/**
 * ywldRecorder 模块 R 类
 */
public final class R {

    private R() {
    }
}
