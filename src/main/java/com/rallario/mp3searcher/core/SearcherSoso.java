/*
 * Scrapes Soso music search pages, where each result row carries the file link in its data cell,
 * so no popup page is fetched. Items keep an empty popup link and are added only when the cut-out
 * link has a supported format.
 */
package com.rallario.mp3searcher.core;

import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.ringtonebox.misc.SupportedFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * MP3搜索 -- http://cgi.music.soso.com/fcgi-bin/m.q 搜索mp3
 * 
 */
public class SearcherSoso extends Searcher {

	private static final String BASE_SEARCH_URL = "http://cgi.music.soso.com/fcgi-bin/m.q?w=";

	/*
	 * 处理返回结果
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
		// GBK encoding turns spaces into '+', as in the other searchers.
		try {
			// For "a b" on page 2 this gives ...m.q?w=a+b&p=2&source=1&t=1.
			requestUrl = BASE_SEARCH_URL
					+ URLEncoder.encode(music, "GBK")
					+ "&p="
					+ String.valueOf(mPageIndex)
					+ "&source=1&t=1";
		} catch (UnsupportedEncodingException e) {
		}
		return requestUrl;

	}
	
	private boolean searchAsDefault(String searcherContent) {
		boolean result = false;
		final Document doc = Jsoup.parse(searcherContent);
		final Elements elements = doc.select("tr[onmouseout]");
		for (Element element : elements) {
			try {

				// The pause comes before the stop check, so a stopped search still waits 200 ms
				// once more.
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
				try {
					if (!mIsStop) {
						String title = element.select("td[class=song]").select("a").text();
						String artist = element.select("td[class=singer]").select("a").attr("title");
						String album = element.select("td[class=album]").select("a").attr("title");
						String dialogUrl = "";
						// select includes the row element itself, so this reads the row's own data
						// cell.
						String tmpDowbloadUrl = element.select("tr[onmouseout]").select("td[class=data]").text();
						String tmpMp3 = tmpDowbloadUrl.substring(0, tmpDowbloadUrl.indexOf(".mp3"));
						String downloadUrl =tmpMp3.substring(tmpMp3.lastIndexOf("http")) + ".mp3";
						String size = element.select("td[class=size]").text();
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
	
}
