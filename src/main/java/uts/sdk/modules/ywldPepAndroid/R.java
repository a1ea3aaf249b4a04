package uts.sdk.modules.ywldPepAndroid;

/**
 * ywldPepAndroid 模块 R 类
 */
public final class R {

    private R() {
    }
}
