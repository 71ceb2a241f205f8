package com.mivinia.shougangtong.kit.share.parser;

import com.mivinia.shougangtong.kit.share.model.Link;

import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds a link preview from page HTML: host, title, description and image, each with a fallback.
 */
public class LinkParser {
	public static Link parse(URL url, String source){
		Link link = new Link();
		// Only the host is stored as the url. It is also the fallback text for the title and
		// description.
		link.setUrl(url.getHost());

		Document document = Jsoup.b(source);
		ArrayList metaTags = document.B("meta");

		link.setTitle(document.a0());
		// Later matching meta tags overwrite earlier ones, so a title meta replaces the document
		// title read above.
		for (Object item : metaTags) {
			Element tag = (Element) item;
			if(tag.c("property").equalsIgnoreCase("og:image")
					|| tag.c("name").equalsIgnoreCase("image")) {
				link.setImage(tag.c("content"));
			}
			else if(tag.c("name").equalsIgnoreCase("description")
					|| tag.c("property").equalsIgnoreCase("og:description")) {
				link.setDescription(tag.c("content"));
			}
			else if(tag.c("name").equalsIgnoreCase("title")
					|| tag.c("property").equalsIgnoreCase("og:title")) {
				link.setTitle(tag.c("content"));
			}
		}

		// set default values
		link.setDescription(link.getDescription() != null ?
				link.getDescription() : "我正在看:"+link.getUrl());
		link.setTitle(link.getTitle() != null ?
				link.getTitle() : link.getUrl());

		String linkurl = link.getUrl();
		if (linkurl == null){
			link.setUrl("");
		}else {
			if (linkurl.startsWith("www.")){
				link.setUrl(linkurl);
			}else {
				link.setUrl("www."+linkurl);
			}
		}


		// now try to retrieve images
		link.setImage(link.getImage() != null ?
				link.getImage() : findImageUrl(document, url));
		return link;
	}

	/**
	 * Looks only at the first img. Sources starting with http are kept as they are, others are
	 * appended to the full page URL. Returns null when the page has no image src.
	 */
	private static String findImageUrl(Document document, URL url) {
		String result = null;
		ArrayList imgs = document.q("img");

		String src = imgs.size() > 0 ? ((Element) imgs.get(0)).c("src") : null;
		if(src != null && src.startsWith("http")){
			result = src;
		}
		else if (src != null){
			result = url.toString() + src;
		}
		return result;
	}
}
