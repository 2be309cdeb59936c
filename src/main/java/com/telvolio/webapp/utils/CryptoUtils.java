package com.telvolio.webapp.utils;

/**
 * 配置文件解密: 这里不解码加密的配置, 调用方的 catch 保留 AppConfig 的默认值
 */
public class CryptoUtils {

    /**
     * Never returns. The content is ignored, so callers must catch Exception.
     */
    public static String decrypt(String content) throws Exception {
        throw new Exception("app_config.xml is encrypted and is not decoded here");
    }
}
