package uts.sdk.modules.ywldFiles;

/**
 * ywldFiles 模块 R 类
 * 包含文件路径配置等资源引用
 */
public final class R {

    private R() {
    }

    public static final class xml {
        public static int ywld_file_paths = 0x7f140007;

        private xml() {
        }
    }
}
