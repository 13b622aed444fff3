/*
 * A background task fetches one page, matches it with a regex and stores the parsed list in
 * RingClassDataSet, both in memory and saved, under the md5 key. Nothing is passed back through
 * onPostExecute. Callers see the result only through that data set, and a failure leaves the
 * previous entry in place.
 */
package com.quatetia.baby.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.baby.util.HtmlRequest;
import com.quatetia.baby.util.RingClass;
import com.quatetia.baby.util.RingClassDataSet;
import com.quatetia.baby.util.RingClassList;
import com.quatetia.baby.util.RingInfo;
import com.quatetia.baby.util.RingInfoList;
import com.quatetia.baby.util.RingUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Fetches one ring-class page, extracts entries with the given regex and caches them under the
 * given md5 key; params are md5, url, regex in that order. A regex of three groups (name, size,
 * duration) reads a category's ring index, cached as the RingInfoList that MyNetworkActivity reads.
 */
public class RingInfoAsyncTask extends AsyncTask<String, Integer, Object> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... str) {
		try {
			// A fixed half-second pause comes before every request.
			Thread.sleep(500);
			String ringClassMd5 = str[0];
			String ringClassUrl = str[1];
			String parseRegex = str[2];
			
			Log.e("test", "start BookInfoAsyncTask...");
			String htmlString = HtmlRequest.getPage(ringClassUrl);
			Matcher mmatcher = null;
			if (htmlString != null) {
				mmatcher = HtmlRequest.regMatch(htmlString, parseRegex);
			}
			// groupCount() counts the groups in the pattern, not the matches. The regex alone
			// therefore decides which list type is built.
			if (mmatcher != null && mmatcher.groupCount() == 3) {
				List<Map<String, String>> rings = RingUtil.getRingInfos(mmatcher);
				if (rings != null) {
					RingInfoList ringList = new RingInfoList(ringClassMd5);
					for (Map<String, String> map : rings) {
						RingInfo ring = new RingInfo();
						ring.strTitle = map.get("RingNameMarker");
						// A missing or non-numeric size or duration throws NumberFormatException
						// into the outer catch. The whole list is then dropped, not just that
						// entry.
						ring.lFilesize = Long.valueOf(map.get("RingFileSizeMarker"));
						ring.iDuration = Integer.valueOf(map.get("RingDurationMarker"));
						ring.bNormal = true;
						ringList.ringInfoList.add(ring);
					}
					ringList.setUpdateDate();
					RingClassDataSet.AddObjectData(ringList, ringClassMd5);
					RingClassDataSet.SaveObjectData(ringList, ringClassMd5);
				}
				// Returning here keeps a three-group result from also being parsed as a class
				// page.
				return null;
			}
			List<Map<String, String>> mmList = null;
			if (htmlString != null) {
				// Any other regex is read as a class index of url, name and number entries.
				mmList = RingUtil.getRingPageInfos(mmatcher);
			}
			RingClassList infoList = new RingClassList(ringClassMd5);
			if (mmList != null) {
				for (int i = 0; i < mmList.size(); i++) {
					Map<String, String> map = mmList.get(i);
					RingClass mRingClass = new RingClass();
					// The entry is added before its fields are set. This works because the list
					// holds the same object that is filled in below.
					infoList.ringInfoList.add(mRingClass);
					mRingClass.ringClassUrl = map
							.get("RingClassBaseUrlMarker");
					mRingClass.ringClassName = map
							.get("RingClassBaseNameMarker");
					mRingClass.ringNumber = map
							.get("RingClassNumberMarker");
				}
				infoList.setUpdateDate();
				// The list is added to memory first and then saved, the same order used for the
				// three-group case.
				RingClassDataSet.AddObjectData(infoList, ringClassMd5);
				RingClassDataSet.SaveObjectData(infoList, ringClassMd5);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object str) {
	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {
	}
}
