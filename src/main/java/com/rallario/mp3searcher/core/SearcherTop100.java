/*
 * Scrapes Top100 search pages. Each ul with a class is read as a result row, and its song link
 * gives an id for a download page, which supplies the file link and size. Only links with a
 * supported format become MusicItems, and stopping takes effect at the next row.
 */
package com.rallario.mp3searcher.core;

import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.ringtonebox.misc.SupportedFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * MP3搜索 -- http://www.top100.cn/ 搜索mp3
 * 
 */
public class SearcherTop100 extends Searcher {
	private static final String BASE_SEARCH_URL = "http://www.top100.cn/search/index.php?act=allsong&keyword=";
	private static final String BASEURL = "http://www.top100.cn/";
	/**
	 * Set by getDownloadUrl and read for the row just processed.
	 */
	private String tmpSize;// 音乐大小
	
	/*
	 * 处理返回结果：
	 * 
	 * @see com.rallario.mp3searcher.core.Searcher#dealResult(java.lang.String
	 * )
	 */
	void dealResult(final String requestUrl) {
		mIsStop = false;
		final String content = getContent(requestUrl);

		if (content != null) {
			searchAsDefault(content);// 单个单曲搜索
		} 
	}

	/*
	 * 根据搜索内容生成搜索URL
	 * 
	 * @see com.rallario.mp3searcher.core.Searcher#createRequest(java.lang
	 * .String)
	 */
	String createRequest(final String music) {
		String requestUrl = null;
		try {
			// For "a b" on page 2 this gives ...keyword=a+b&pages=2; it stays null if GBK is
			// unsupported.
			requestUrl = BASE_SEARCH_URL
					+ URLEncoder.encode(music, "GBK")
					+ "&pages="
					+ String.valueOf(mPageIndex);
		} catch (UnsupportedEncodingException e) {
		}
		return requestUrl;

	}
	
	private boolean searchAsDefault(String searcherContent) {
		boolean result = false;
		final Document doc = Jsoup.parse(searcherContent);
		// Any ul with a class attribute is treated as a row; an exception on one row is caught and
		// the loop moves on.
		final Elements elements = doc.select("ul[class]");
		for (Element element : elements) {
			try {

				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
				try {
					if (!mIsStop) {
						String title = element.select("li[class=No2]").select("a").text();
						String artist = element.select("li[class=No3]").select("a").text();
						String album = element.select("li[class=No4]").select("a").text();
						String tmpDialogUrl = element.select("li[class=No2]").select("a").attr("href");
						// The text after "?song=" is the product id, e.g. href ".../?song=ABC"
						// gives download.php?Productid=ABC.
						String dialogUrl = "http://www.top100.cn/download/download.php?Productid=" + tmpDialogUrl.substring(tmpDialogUrl.indexOf("?song=")+6) ;
						String downloadUrl = getDownloadUrl(getContent(dialogUrl));
						String size = tmpSize;
						if (downloadUrl != null && !downloadUrl.equals("") && SupportedFile.isSupportFormat("/123."
									+ UrlMisc.getUrlFormat(downloadUrl))) {

							MusicItem musicItem = new MusicItem(title, artist, album, dialogUrl, downloadUrl, size);
							addmusic(musicItem);
							result = true;
						}
					}else {
						result = true;
						break;
					}
					}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		return result;
	}
	
	private String getDownloadUrl(String dialogContent) {
		String downloadUrl;
		// Null or empty page content yields null, so the row is skipped.
		if(dialogContent==null||dialogContent.equals(""))
			return null;
		else downloadUrl=null;

		try {
			final Document doc= Jsoup.parse(dialogContent);
			final Elements elements = doc.select("li[class=No6]");
			// The relative href from the No6 item is joined to the site root.
			downloadUrl=BASEURL + elements.select("a").attr("href");
			
			//匹配数字作为分割点
			final Elements elements2 = doc.select("li[class=No4]");
			// The size starts at the first digit, e.g. "Size: 3.5 MB" gives "3.5 MB"; text without
			// a digit is kept whole.
			final Pattern p=Pattern.compile("[0-9]");
			String size=elements2.text();
			final Matcher m=p.matcher(size);
			if(m.find()){
				tmpSize=size.substring(size.indexOf(m.group()));
			}else tmpSize=size;
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadUrl;
	}

}
