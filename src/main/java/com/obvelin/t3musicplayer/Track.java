/*
 * Holds one media item with its download state, and turns its video link into a direct audio link
 * using five interchangeable conversion engines. generateDireckLinkToMp3 runs the engines in the
 * order SharedValues.converterOrder gives and stops at the first that reports success. Each engine
 * first writes its index to convertingWith and checks its candidate link with HttpUtils.isPageOK.
 * On success it stores the link in directLinkToMp3 and sets convertingSucceeded. The engines block
 * on network requests and sleeps, so they must run off the UI thread. Engine 4 also reads context,
 * which must be set beforehand or that engine yields false.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.SparseArray;
import android.webkit.URLUtil;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class Track implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Random key set by the path-and-title constructor and by the full constructor; the
	 * four-argument one also makes it negative for video entries.
	 */
	int idx;
	final String id;
	String published, title, description;
	String videoLink;
	String thumbnailLink, thumbnailLinkHigh;
	float rating;
	String viewCount, duration;
	private String source;

	/**
	 * Needed only by engine 4, whose extractor takes a Context; it is held weakly, so once the
	 * context is collected that engine fails.
	 */
	WeakReference<Context> context;
	int progress = 0;
	int progressVideo = 0;
	boolean isDownloaded = false, isDownloading = false, isDownloadedVideo = false, isDownloadingVideo = false;
	boolean isQueued = false, isQueuedVideo = false;
	boolean isPreparingMp3 = false, isPreviewingMp3 = false;
	int previewTime = 0;
	int bufferedPercentage = 0;
	/**
	 * Starts at -1 until an engine runs; each getLinkToMp3From method writes its own index first
	 * (0 for the own engine, 1 to 4 for the others), so after a failed pass it names the last
	 * engine tried.
	 */
	int convertingWith = -1;
	/**
	 * Set to true by whichever engine succeeds; nothing in this class sets it back to false, so it
	 * stays true across later calls.
	 */
	boolean convertingSucceeded = false;
	/**
	 * Passed to every HttpUtils.isPageOK check that decides whether an engine's link is accepted.
	 */
	boolean allowUnknownSize = false;
	String filePath, filePathVideo;
	/**
	 * The result of a conversion: the engines, the ringtone redirect lookup and the fallbacks all
	 * write the playable link here.
	 */
	String directLinkToMp3;
	/**
	 * Indexed by engine number, which is what SharedValues.converterOrder and
	 * generateDireckLinkToMp3(int) refer to: slot 0 wraps the own server and slots 1 to 4 wrap the
	 * other engines. Each wrapper broadcasts the track before the attempt and again after it, so
	 * listeners see the track both during conversion and with its outcome, and it logs the engine
	 * index on success.
	 */
	private final ConvertEngine[] convertEngines = {
			new ConvertEngine() { // own
				@Override
				public boolean convert(LocalBroadcastManager broadcastManager) {
					sendStatusUpdateBroadcast(broadcastManager);
					boolean status = getLinkToMp3FromMyEngine();
					if (status) android.util.Log.e(String.valueOf(81), String.valueOf(0));
					sendStatusUpdateBroadcast(broadcastManager);
					return status;
				}
			},
			new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager broadcastManager) {
					sendStatusUpdateBroadcast(broadcastManager);
					boolean status = getLinkToMp3FromEngine1();
					if (status) android.util.Log.e(String.valueOf(81), String.valueOf(1));
					sendStatusUpdateBroadcast(broadcastManager);
					return status;
				}
			},
			new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager broadcastManager) {
					sendStatusUpdateBroadcast(broadcastManager);
					boolean status = getLinkToMp3FromEngine2();
					if (status) android.util.Log.e(String.valueOf(81), String.valueOf(2));
					sendStatusUpdateBroadcast(broadcastManager);
					return status;
				}
			},
			new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager broadcastManager) {
					sendStatusUpdateBroadcast(broadcastManager);
					boolean status = getLinkToMp3FromEngine3();
					if (status) android.util.Log.e(String.valueOf(81), String.valueOf(3));
					sendStatusUpdateBroadcast(broadcastManager);
					return status;
				}
			},
			new ConvertEngine() {
				@Override
				public boolean convert(LocalBroadcastManager broadcastManager) {
					sendStatusUpdateBroadcast(broadcastManager);
					boolean status = getLinkToMp3FromEngine4();
					if (status) android.util.Log.e(String.valueOf(81), String.valueOf(4));
					sendStatusUpdateBroadcast(broadcastManager);
					return status;
				}
			},
	};
	private int retries = 0;
	private boolean isLoadingInfo = false;
	private boolean isLoadedInfo = false;

	/**
	 * Extends Serializable so that the engine objects held in convertEngines are serializable
	 * along with the Track itself.
	 */
	interface ConvertEngine extends Serializable {
		boolean convert(LocalBroadcastManager broadcastManager);
	}

	/**
	 * Copies the listing and download fields only; context, directLinkToMp3, the queue, preview
	 * and conversion fields keep their defaults, so a copy has no direct link until it is
	 * converted again.
	 */
	public Track(Track t) {
		idx = t.idx;
		id = t.id;
		published = t.published;
		title = t.title;
		description = t.description;
		this.videoLink = t.videoLink;
		this.thumbnailLink = t.thumbnailLink;
		this.thumbnailLinkHigh = t.thumbnailLinkHigh;
		this.rating = t.rating;
		this.viewCount = t.viewCount;
		this.duration = t.duration;
		this.retries = t.retries;
		this.source = t.source;
		this.progress = t.progress;
		this.progressVideo = t.progressVideo;
		this.filePath = t.filePath;
		this.filePathVideo = t.filePathVideo;
		this.isDownloaded = t.isDownloaded;
		this.isDownloading = t.isDownloading;
		this.isDownloadedVideo = t.isDownloadedVideo;
		this.isDownloadingVideo = t.isDownloadingVideo;
		this.isLoadingInfo = t.isLoadingInfo;
		this.isLoadedInfo = t.isLoadedInfo;
	}

	/**
	 * Only the id is set; idx stays 0 and source stays null.
	 */
	public Track(String VideoId) {
		id = VideoId;
	}
	
	public Track(
			final String id,
			final String title,
			final String filePath,
			final String filePathVideo
	) {
		// Math.random() is below 1, so idx lies in 0 to Integer.MAX_VALUE - 1; for example, 0.25
		// gives 536870911.
		this.idx = (int) (Math.random() * Integer.MAX_VALUE);
		// Entries with a video file get the negated key, for example -536870911, so they always
		// carry a key of zero or below.
		if (filePathVideo != null) this.idx *= -1;
		this.id = id;
		this.title = title;
		this.filePath = filePath;
		this.filePathVideo = filePathVideo;
		// Both progress values start at 100, which marks the audio and video files as already
		// complete.
		this.progress = 100;
		this.progressVideo = 100;
	}

	public Track(
			final String source,
		final String id, 
		final String published,
		final String title, 
		final String description, 
		final String videoLink, 
		final String thumbnailLink,
		final float rating, 
		final String viewConunt, 
		final String duration, 
		boolean isDownloaded,
		boolean isDownloadedVideo
	) {
		// Uses the same random key as the four-argument constructor but never negates it, so it
		// lies in 0 to Integer.MAX_VALUE - 1.
		this.idx = (int) (Math.random() * Integer.MAX_VALUE);
		this.source = source;
		this.id = id;
		this.published = published;
		this.title = title;
		this.description = description;
		this.videoLink = videoLink;
		this.thumbnailLink = thumbnailLink;
		this.rating = rating;
		this.viewCount = viewConunt;
		this.duration = duration;
		this.isDownloaded = isDownloaded;
		this.isDownloadedVideo = isDownloadedVideo;
	}

	public String toString() {
		return title;
	}

	/**
	 * Sends the track itself as the extra under SharedValues.strT. A null manager skips the send,
	 * which is how generateDireckLinkToMp3(int) runs an engine without broadcasting.
	 */
	private void sendStatusUpdateBroadcast(LocalBroadcastManager broadcastManager) {
		Intent intentBroadcast = new Intent(SharedValues.strDownloadServiceYt3);
		intentBroadcast.putExtra(SharedValues.strAction, CustomRatersModified.SERVICE_DOWNLOAD_STATUS_UPDATE);
		intentBroadcast.putExtra(SharedValues.strT, this);
		if (broadcastManager != null) broadcastManager.sendBroadcast(intentBroadcast);
	}

	/**
	 * Runs one engine by its index into convertEngines (0 to 4), with no broadcasts and no
	 * fallback; an index outside that range throws ArrayIndexOutOfBoundsException.
	 */
	boolean generateDireckLinkToMp3(int engine) {
		return convertEngines[engine].convert(null);
	}

	/**
	 * SharedValues.converterOrder must hold at least as many valid engine indices as there are
	 * engines. The first engine that succeeds returns true. If any attempt throws, the catch takes
	 * over with a fixed order chosen by source. If every engine returns false, only ringtone items
	 * are rescued.
	 */
	boolean generateDireckLinkToMp3(LocalBroadcastManager broadcastManager) {
		try {
			for (int i = 0; i < convertEngines.length; i++) {
				if (convertEngines[SharedValues.converterOrder[i]].convert(broadcastManager)) return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// For video sources the fallback order is engine 1, then 2, then 3, then the own
			// engine; engine 4 is not tried here, and no broadcasts are sent.
			if (source.contains(SharedValues.strYoutube)) {
				// only youtube & ringtone sources are extractable
				if (getLinkToMp3FromEngine1()) {
					android.util.Log.e(String.valueOf(81), String.valueOf(1));
					return true;
				} else if (getLinkToMp3FromEngine2()) {
					android.util.Log.e(String.valueOf(81), String.valueOf(2));
					return true;
				} else if (getLinkToMp3FromEngine3()) {
					android.util.Log.e(String.valueOf(81), String.valueOf(3));
					return true;
				} else if (getLinkToMp3FromMyEngine()) {
					android.util.Log.e(String.valueOf(81), String.valueOf(0));
					return true;
				} else {
					return false;
				}
			} else if (source.contains(SharedValues.strRingtone)) {
				// Ringtone items always end in true: they get the redirect target when the request
				// works, and videoLink itself otherwise.
				if (getLinkToMp3FromRingtone()) {
					return true;
				} else { // fall back to the direct link
					directLinkToMp3 = videoLink; // videoLink = direct link
					return true;
				}
			}
			// After an exception, any source that is neither video nor ringtone gets false.
			return false;
		}
		// A ringtone item that no engine converts falls back as above.
		if (source.contains(SharedValues.strRingtone)) {
			// getLinkToMp3FromRingtone sets directLinkToMp3 itself when it succeeds, so only its
			// failure needs the direct link assigned here.
			if (!getLinkToMp3FromRingtone()) directLinkToMp3 = videoLink; // videoLink = direct link
			return true;
		}
		// Non-ringtone items reach this line only when every engine returned false.
		return false;
	}

	/**
	 * Requests videoLink once without following redirects and takes the Location header as the
	 * final address; a reply without that header keeps videoLink. Only an exception while opening
	 * or connecting gives false, because the response code is not checked.
	 */
	private boolean getLinkToMp3FromRingtone() {
		try {
			String link = videoLink;

			HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
			// Timeouts are in milliseconds: 10 seconds to connect and 20 seconds for each read.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setInstanceFollowRedirects(false);
			// This static call changes the default for every HttpURLConnection created afterwards
			// in the process, not just for this one.
			HttpURLConnection.setFollowRedirects(false);
			con.connect();

			//get the location header to find the final URL
			String loc = con.getHeaderField(SharedValues.strLocation);
			if (loc != null) {
				directLinkToMp3 = loc;
			} else { // no redirect
				directLinkToMp3 = videoLink;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Works with one converter site in four steps: read its home page, post the conversion form,
	 * start the job, then poll its status until it is ready. Every failure path returns false, and
	 * every exception is caught here.
	 */
	private boolean getLinkToMp3FromEngine1() {
		try {
			convertingWith = 1;

			// sum up the hidden values from the home page
			String result1 = HttpUtils.get(SharedValues.str_link_to_converter_engine_1_convert2mp3_net_home);
			if (result1 == null) return false;
			Pattern p_hidden = Pattern.compile(SharedValues.str_pattern_converter_engine_1_hidden);
			Matcher m_hidden = p_hidden.matcher(result1);
			// Each match of the hidden pattern adds its first group as a number, so matches of 12
			// and 30 send 42. With no match the sum stays 0, and the conversion request is
			// skipped.
			long hidden = 0;
			while (m_hidden.find()) {
				hidden += Long.parseLong(m_hidden.group(1));
			}
			if (hidden > 0) {
				// request the conversion
				Map<String, String> data = new HashMap<>();
				data.put(SharedValues.strUrl, videoLink);
				data.put(SharedValues.strFormat, SharedValues.strMp3);
				data.put(SharedValues.strQuality, String.valueOf(1));
				data.put(SharedValues.str9di2n3, String.valueOf(hidden));
				String result2 = HttpUtils.post(SharedValues.str_link_to_converter_engine_1_convert2mp3_net, data);

				// read key, hash, client id and server from the response
				Pattern p_key = Pattern.compile(SharedValues.str_pattern_converter_engine_1_key);
				Pattern p_hash = Pattern.compile(SharedValues.str_pattern_converter_engine_1_hash);
				Pattern p_client_id = Pattern.compile(SharedValues.str_pattern_converter_engine_1_client_id);
				Pattern p_server = Pattern.compile(SharedValues.str_pattern_converter_engine_1_server);
				Matcher m_key = p_key.matcher(result2);
				Matcher m_hash = p_hash.matcher(result2);
				Matcher m_client_id = p_client_id.matcher(result2);
				Matcher m_server = p_server.matcher(result2);
				// All four values must match, or the method falls through to false.
				if (m_server.find() && m_key.find() && m_hash.find() && m_client_id.find()) {
					String key = m_key.group(1);
					String server = m_server.group(1);
					String hash = m_hash.group(1);
					String client_id = m_client_id.group(1);

					//start conversion
					String startConversionURL = String.format(SharedValues.str_link_to_converter_engine_1_start_conversion, server, id, key, hash, System.currentTimeMillis(), client_id);
					HttpUtils.get(startConversionURL);

					// Each status URL carries the current time, so successive polls use different
					// URLs.
					String downloadPrepareStatus = HttpUtils.get(String.format(SharedValues.str_link_to_converter_engine_1_status, id, key, server, System.currentTimeMillis()));
					long start = System.currentTimeMillis();
					// Polls about once a second, and the wait is capped near 10 seconds, counted
					// from just after the first status reply.
					while (downloadPrepareStatus != null && !downloadPrepareStatus.equals(String.valueOf(3))) { // 3 = ready to download
						// timeout
						if (ActivityFauteuilEdited.secondsSince(start) >= 10) break;
						Thread.sleep(1000); // wait one second between requests
						downloadPrepareStatus = HttpUtils.get(String.format(SharedValues.str_link_to_converter_engine_1_status, id, key, server, System.currentTimeMillis()));
					}
					// download
					if (downloadPrepareStatus.equals(String.valueOf(3))) {
						String downloadURL = String.format(SharedValues.str_link_to_converter_engine_1_final, server, id, key);
						if ((HttpUtils.isPageOK(downloadURL, allowUnknownSize))) {
							directLinkToMp3 = downloadURL;
							convertingSucceeded = true;
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts the video id and fixed format fields to the own server. It expects JSON whose strE
	 * field is 0 on success and whose strL field holds the link, which must also pass isPageOK. A
	 * null reply returns false. Only JSON errors are caught here, so anything else thrown reaches
	 * generateDireckLinkToMp3, which then switches to its fallback.
	 */
	private boolean getLinkToMp3FromMyEngine() {
		convertingWith = 0;
		HashMap<String, String> dataa = new HashMap<>();
		dataa.put(SharedValues.strId, id);
		dataa.put(SharedValues.strT, String.valueOf(1));
		dataa.put(SharedValues.strF, SharedValues.strMp3);
		dataa.put(SharedValues.strQ, String.valueOf(0));
		String result = HttpUtils.post(SharedValues.str_link_to_google_compute_host + SharedValues.str_link_to_google_compute_page_convert, dataa);
		if (result == null) return false;
		try {
			JSONObject j = new JSONObject(result);
			if (j.getInt(SharedValues.strE) == 0) {
				if (HttpUtils.isPageOK(j.getString(SharedValues.strL), allowUnknownSize)) {
					directLinkToMp3 = j.getString(SharedValues.strL);
					convertingSucceeded = true;
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up a download path for videoLink and prefixes it with the site's home address. The
	 * link is accepted only when requesting it redirects to a different host and the page check
	 * passes. The stored link is the site's own address, not the redirect target.
	 */
	private boolean getLinkToMp3FromEngine2() {
		try {
			convertingWith = 2;
			boolean success = false;

			String apikey = HttpUtils.get(SharedValues.str_link_to_converter_engine_2_api + videoLink);

			//get download link
			Pattern p = Pattern.compile(SharedValues.str_pattern_converter_engine_2_download_link);
			if (apikey != null) {
				Matcher m = p.matcher(apikey);
				if (m.find()) {
					// get the .mp3 download link
					String mp3Download = SharedValues.str_link_to_converter_engine_2_api_home + m.group(1);
					String location = HttpUtils.getRedirectLocation(mp3Download);
					// valid only when it redirects to another host
					boolean isValidLink = !URI.create(location).getHost().equals(URI.create(mp3Download).getHost());
					if (isValidLink && (HttpUtils.isPageOK(mp3Download, allowUnknownSize))) {
						directLinkToMp3 = mp3Download;
						success = true;
						convertingSucceeded = true;
					}
				}
			}
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Asks a fetch service, using a fixed key, about the video id, which is appended as one more
	 * query parameter. The reply's status replaces the track's description whether or not the file
	 * is ready. Only a reply whose ready field exists and is true goes on.
	 */
	private boolean getLinkToMp3FromEngine3() {
		try {
			convertingWith = 3;
			String pristupovyKluc = SharedValues.str_link_to_converter_engine_3_apikey;
			String zoznamParametrov = SharedValues.strAmpercentMark + SharedValues.strV + SharedValues.strEquationMark + id;
			String linkVyrd = SharedValues.str_link_to_converter_engine_3_fetch + pristupovyKluc + zoznamParametrov;

			String content = HttpUtils.get(linkVyrd);
			JSONObject jObject = new JSONObject(content);

			String status = jObject.getString(SharedValues.strStatus);
			boolean isReady = jObject.has(SharedValues.strReady) && jObject.getBoolean(SharedValues.strReady);
			description = status; // save the fetch info - status
			if (isReady) {
				String urlLink = jObject.getString(SharedValues.strUrl);
				Uri extractUri = Uri.parse(urlLink);
				urlLink = URLUtil.guessUrl(extractUri.getHost() + extractUri.getPath() + SharedValues.strQuestionMark + extractUri.getQuery());
				if ((HttpUtils.isPageOK(urlLink, allowUnknownSize))) {
					// The stored link gets one more parameter, with value 2, on top of the link
					// that was checked.
					directLinkToMp3 = urlLink + SharedValues.strAmpercentMark + SharedValues.strVersion + SharedValues.strEquationMark + String.valueOf(2);
					convertingSucceeded = true;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Relies on the YouTubeExtractor library, which reports through onExtractionComplete on its
	 * own schedule, so this method waits on directLinkToMp3 for that callback.
	 */
	private boolean getLinkToMp3FromEngine4() {
		convertingWith = 4;
		boolean success = false;
		int maxSecondsToWaitForServing = 20;
		try {
			// Cleared first so that the wait below watches only for this run's result, not for a
			// link left by an earlier engine.
			directLinkToMp3 = null;
			Context c = context.get();
			// If the context has been collected, extraction is skipped and the method returns
			// false.
			if (c != null) {
				YouTubeExtractor youTubeExtractor = new YouTubeExtractor(c) {
					@Override
					public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
						if (ytFiles != null) {
							// audio itags in order of preference
							if (ytFiles.get(141) != null) {
								directLinkToMp3 = ytFiles.get(141).getUrl();
							} else if (ytFiles.get(140) != null) {
								directLinkToMp3 = ytFiles.get(140).getUrl();
							} else if (ytFiles.get(172) != null) {
								directLinkToMp3 = ytFiles.get(172).getUrl();
							} else if (ytFiles.get(171) != null) {
								directLinkToMp3 = ytFiles.get(171).getUrl();
							}
						}
					}
				};
				youTubeExtractor.extract(videoLink, true, true);
				long start = System.currentTimeMillis();
				// Checks once a second and stops after just over 20 seconds. A callback that finds
				// none of the four audio formats, or no callback at all, therefore costs the full
				// wait.
				while (directLinkToMp3 == null) {
					Thread.sleep(1000); // wait for the extractor callback
					if (ActivityFauteuilEdited.secondsSince(start) > maxSecondsToWaitForServing) break;
				}

				// A link that fails isPageOK is cleared, so the next engine or fallback starts
				// from null.
				if (directLinkToMp3 != null && HttpUtils.isPageOK(directLinkToMp3, allowUnknownSize)) {
					success = true;
					convertingSucceeded = true;
				} else directLinkToMp3 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Builds a script from the Base64-decoded text in SharedValues.script_base64, with the
	 * signature placed between two fixed pieces, then runs it and returns the result as a string.
	 * Optimization level -1 makes the JavaScript engine interpret the script instead of generating
	 * Java bytecode, which Android cannot load.
	 */
	private String evaluateSignature(String signature) {
		org.mozilla.javascript.Context ctx = org.mozilla.javascript.Context.enter();
		Scriptable scope = ctx.initStandardObjects();
		ctx.setOptimizationLevel(-1);
		String usedScriptPart = new String(Base64.decode(SharedValues.script_base64, Base64.NO_WRAP));
		String init = usedScriptPart + SharedValues.str_scriptline_part1 + signature + SharedValues.str_scriptline_part2;
		Script scriptjs = ctx.compileString(init, SharedValues.strSandeepDemoScript, 1, null);
		Object jsObjectResult = scriptjs.exec(ctx, scope);
		return org.mozilla.javascript.Context.toString(jsObjectResult);
	}

	/**
	 * Both overloads turn their argument into a string and pass it unchanged to evaluateSignature.
	 */
	private String sigUrl(final long a) {
		final String b = String.valueOf(a);
		return evaluateSignature(b);
	}

	private String sigUrl(final String a) {
		final String b = a;
		return evaluateSignature(b);
	}
}
