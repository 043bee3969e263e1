/*
 * Turns a stored attachment path into a full download URL: the path is first resolved to its real
 * path, and when it does not already start with the domain context URL it is URL-encoded as UTF-8
 * and passed to UrlService for the full attachment URL.
 */
package kd.mpscmm.mscon.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.exception.KDBizException;
import kd.bos.service.attachment.FilePathService;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * @ClassName: UrlServiceHelper
 * @Description: 针对UrlService api的帮助类，补全附件链接认证前缀
 */
public class UrlServiceHelper {
	/**
	 * 获取文件的下载路径，连接地址补齐
	 * path 文件路径
	 */
	public static String getFullPath(String path){
		try {
			path = new FilePathService().getRealPath(path);
			// An empty resolved path is returned unchanged.
			if (StringUtils.isNotEmpty(path) && !path.startsWith(UrlService.getDomainContextUrl())) {
	            // 非完整地址时，取附件完整URL
				path = UrlService.getAttachmentFullUrl(URLEncoder.encode(path, "utf-8"));
			}
		} catch (UnsupportedEncodingException e1) {
			throw new KDBizException(e1.getMessage());
		}
		return path;
	}
}
