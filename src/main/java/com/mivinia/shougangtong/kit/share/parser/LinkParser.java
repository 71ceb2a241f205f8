/*
 * Turns fetched HTML into a Link using Jsoup. The page host becomes the url, and the title,
 * description and image come from the document title and meta tags, with defaults for missing
 * values. findImageUrl is used only when no og:image or image meta tag supplied a picture.
 */
package com.mivinia.shougangtong.kit.share.parser;

import com.mivinia.shougangtong.kit.share.model.Link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LinkParser {
	public static Link parse(URL url, String source){
		Link link = new Link();
		link.setUrl(url.getHost());

		Document document = Jsoup.parse(source);
		ArrayList metaTags = document.getElementsByTag("meta");

		link.setTitle(document.title().isEmpty() ? null : document.title());
		// Tags are scanned in document order and later matches overwrite earlier ones, so a title
		// or og:title meta tag replaces the <title> text.
		for (Object item : metaTags) {
			Element tag = (Element) item;
			if(tag.attr("property").equalsIgnoreCase("og:image")
					|| tag.attr("name").equalsIgnoreCase("image")) {
				link.setImage(tag.attr("content"));
			}
			else if(tag.attr("name").equalsIgnoreCase("description")
					|| tag.attr("property").equalsIgnoreCase("og:description")) {
				link.setDescription(tag.attr("content"));
			}
			else if(tag.attr("name").equalsIgnoreCase("title")
					|| tag.attr("property").equalsIgnoreCase("og:title")) {
				link.setTitle(tag.attr("content"));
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
	 * resolved against the full page URL. Returns null when the page has no image src.
	 */
	private static String findImageUrl(Document document, URL url) {
		String result = null;
		ArrayList imgs = document.select("img");

		String src = imgs.size() > 0 ? ((Element) imgs.get(0)).attr("src") : null;
		if(src != null && src.startsWith("http")){
			result = src;
		}
		else if (src != null){
			try {
				result = new URL(url, src).toString();
			} catch (MalformedURLException e) {
				result = null;
			}
		}
		return result;
	}
}
