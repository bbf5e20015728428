/*
 * Reads JSON files as UTF-8 text from a single Cloud Storage bucket, authenticating with a
 * service-account key bundled as a raw resource. The constructor builds the client once. Each
 * getter maps its request to a file name, and each returns an empty string when the file is
 * missing or the read fails.
 */
package com.bs.hairapp.service;

import android.content.Context;
import android.util.Log;

import com.bs.hairapp.R;
import com.bs.hairapp.constant.Constants;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class GoogleStorageService {
	private Storage storage;
	private String bucketName = "YOUR_PROJECT_ID.appspot.com";

	/**
	 * try-with-resources closes the key stream once credentials are read; an IOException is logged
	 * and rethrown as a RuntimeException, so construction fails instead of leaving storage null.
	 */
	public GoogleStorageService(Context ctx) {
		// Authenticate to Google Cloud
		try (InputStream cert = ctx.getResources().openRawResource(R.raw.cloud_storage_cert)) {
			// The storage.host setting points the client at another server; the real host is the default.
			storage = StorageOptions.newBuilder().setHost(System.getProperty("storage.host", "https://storage.googleapis.com")).setCredentials(
					ServiceAccountCredentials.fromStream(cert)).build().getService();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Fail to initial storage service: file not found.");
			throw new RuntimeException("Fail to initial storage service: file not found.", e);
		}

	}

	public String getAppBasicInfo() throws UnsupportedEncodingException {
		return getStringFromStorage("app-info.json");
	}

	public String getRaceDateJson(Date d) throws UnsupportedEncodingException {
		// The file name is the date in yyyy-MM-dd form, in the default time zone, followed by
		// .json.
		return getStringFromStorage(DateHelper.dateToStr_yyyymmdd(d) + ".json");
	}

	public String getRaceDateResultJson(Date d) throws UnsupportedEncodingException {
		// Result files insert Constants.RESULT_FILE_SUFFIX between the date and .json.
		return getStringFromStorage(DateHelper.dateToStr_yyyymmdd(d) + Constants.RESULT_FILE_SUFFIX + ".json");
	}

	/**
	 * get file from google storage
	 * 
	 * @param fileName
	 *            -file name
	 * @return blob content
	 * @throws UnsupportedEncodingException
	 */
	private String getStringFromStorage(String fileName) throws UnsupportedEncodingException {
		Log.d(getClass().getName(), "Get " + fileName + " from server.");
		try {
			// file exists
			Blob blob = storage.get(BlobId.of(bucketName, fileName));
			// Callers cannot tell a missing file from a failed request, because both yield an
			// empty string.
			if (blob != null && blob.exists()) {
				return new String(blob.getContent(), "UTF-8");
			} else {
				Log.i(getClass().getName(), fileName + " not found at cloud storage!");
				return "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedEncodingException();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
