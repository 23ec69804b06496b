/*
 * Scrapes Sogou music search pages in two layouts: an artist page is tried first, and the plain
 * song list only if that adds nothing. For each row it takes a popup link from an onclick handler,
 * fetches that popup page, and reads the direct download link and size from it. Rows become
 * MusicItems only when the link's format is supported, and each row waits briefly first, so
 * stopping takes effect between rows.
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
 * MP3搜索 -- http://mp3.sogou.com/ 搜索mp3
 * 
 */
public class SearcherSogou extends Searcher {

	private static final String BASE_SEARCH_URL = "http://music.sogou.com/all_song.so?query=";
	private static final String BASE_URL = "http://mp3.sogou.com/";
	/**
	 * Size read by the latest getDownloadUrl call; searchAsArtist reads it right after that call.
	 */
	private String tmpSize;

	/*
	 * 处理返回结果
	 * 
	 * @see com.rallario.mp3searcher.core.Searcher#dealResult(java.lang.String
	 * )
	 */
	void dealResult(final String requestUrl) {
		// Cleared so a source stopped by a previous search can add items again.
		mIsStop = false;
		final String content = getContent(requestUrl);

		if (content != null) {
			// searchAsArtist returns true when it added an item or was stopped, which skips the
			// song-list layout.
			if (searchAsArtist(content)!=true)   //歌手搜索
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
		// The query is encoded in GBK; the encoder turns spaces into '+'.
		try {
			// For "a b" on page 2 this gives ...all_song.so?query=a+b&page=2; if GBK is
			// unavailable the URL stays null and nothing is fetched.
			requestUrl = BASE_SEARCH_URL + URLEncoder.encode(music, "GBK")
					+ "&page=" + String.valueOf(mPageIndex);
		} catch (UnsupportedEncodingException e) {
		}
		return requestUrl;

	}

	/**
	 * 按搜索内容生成下载URL
	 * 
	 * @param searchcontent
	 * @return
	 */
	private String getDialogUrl(String searchcontent) {
		String dialogUrl;
		if(searchcontent==null||searchcontent.equals(""))
			return null;
		else dialogUrl=null;
		try {
			// 13 is the length of "window.open('"; the link runs from just after it up to the
			// first "',".
			if (searchcontent.indexOf("window.open('") + 13 >= 0
					&& searchcontent.indexOf("window.open('") + 13 < searchcontent
							.length() - 1
					&& searchcontent.indexOf("',") >= 0
					&& searchcontent.indexOf("',") < searchcontent.length() - 1) {

				dialogUrl = searchcontent.substring(
						searchcontent.indexOf("window.open('") + 13,
						searchcontent.indexOf("',"));
			}
			if (dialogUrl != null && !dialogUrl.startsWith("http")) {

				dialogUrl = BASE_URL + dialogUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialogUrl;
	}

	/**
	 * 对话框，从中获取下载地址和音乐大小
	 * 
	 * @param dialogUrlContent
	 * @return
	 */
	private String getDownloadUrl(String dialogUrlContent) {
		String downloadUrl;
		if(dialogUrlContent==null||dialogUrlContent.equals(""))
			return null;
		else downloadUrl=null;
		// Cleared first, so a page without the size leaves none rather than the previous row's.
		tmpSize = null;
		try {
			final Document doc = Jsoup.parse(dialogUrlContent);
			// The first absolute link inside the linkbox table; attr gives "" when there is none,
			// which callers treat as no result.
			downloadUrl = doc.select("table[class=linkbox]")
					.select("a[href^=http]").attr("href");
			// The size is the second strong tag in the info2 cell; with fewer, get(1) throws and
			// tmpSize stays null.
			tmpSize = doc.select("td[class=info2]").select("strong").get(1)
					.text();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadUrl;
	}

	private boolean searchAsArtist(String searcherContent) {
		boolean result = false;

			final Document doc = Jsoup.parse(searcherContent);
			// The page's artist heading is used for every row.
			String artist = doc.select("div[class=mbox1]")
					.select("h2[class=mtitle2]").text();
			final Elements elements = doc.select("tr[class=tr2]");
			for (Element element : elements) {
				if (!mIsStop) {
					try {

						Thread.sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String title = element.select("td[class=title]")
								.select("a").text();
						String album = element.select("a[target=_blank]")
								.attr("title");
						String dialogUrl = getDialogUrl(element.select(
								"a[title=链接]").attr("onclick"));
						// A row without a popup link gives null here, since getContent and
						// getDownloadUrl both pass null through.
						String downloadUrl = getDownloadUrl(getContent(dialogUrl));
						String size = tmpSize;
						// The path "/123." plus the link's format lets the file-format check see
						// only the extension, e.g. "/123.mp3".
						if (downloadUrl != null && !downloadUrl.equals("")
								&& SupportedFile.isSupportFormat("/123."
										+ UrlMisc.getUrlFormat(downloadUrl))) {

							MusicItem musicItem = new MusicItem(title, artist,
									album, dialogUrl, downloadUrl, size);
							addmusic(musicItem);
							result = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A stopped search counts as handled, so dealResult does not go on to the
					// song-list layout.
					result = true;
					break;
				}
			}
		return result;
	}

	private boolean searchAsDefault(String searcherContent) {
		boolean result = false;
		final Document doc = Jsoup.parse(searcherContent);
		final Elements elements = doc.select("tr[id^=musicmc]");
		for (Element element : elements) {
			if (!mIsStop) {
				try {

					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					String title = element.select("td[class=songname]")
							.select("a").attr("title");
					String artist = element.select("td[class=singger]")
							.select("a").attr("title");
					String album = element.select("td[class=singger]")
							.select("a").attr("title");
					String dialogUrl = getDialogUrl(element.select("span[class=cd3]")
												.select("a").attr("onclick"));
					String downloadUrl = getDownloadUrl(getContent(dialogUrl));
					// Here the size comes from the row's nowrap cell, not from the popup page.
					String size = element.select("td[nowrap]").text();
					if (downloadUrl != null && !downloadUrl.equals("")
							&& SupportedFile.isSupportFormat("/123."
									+ UrlMisc.getUrlFormat(downloadUrl))) {

						MusicItem musicItem = new MusicItem(title, artist,
								album, dialogUrl, downloadUrl, size);
						addmusic(musicItem);
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = true;
				break;
			}
		}
		return result;
	}
}
