/*
 * Downloads a list of images in parallel AsyncTasks, one per URL. Each file is stored under a
 * fixed folder on external storage, and each decoded bitmap goes into the shared ImageLoader
 * memory cache. A task checks the memory cache first, then the file on disk, and fetches over HTTP
 * only when the file is missing, so later runs reuse earlier downloads. Nothing is handed back to
 * a caller; results show only through the cache and the stored files.
 */
package com.ralvato.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ralvato.utils.HttpRestClient;
import com.ralvato.utils.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadImgService {

	/**
	 * Item图片的URL
	 */
	public String[] imageUrls;

	/**
	 * 记录所有正在下载或等待下载的任务。
	 */
	private static Set<LoadImageTask> taskCollection;

	/**
	 * 图片缓存，用于缓存下载好的图片。
	 */
	private ImageLoader imageLoader;

	/**
	 * 解码图片时使用的宽度
	 */
	private int columnWidth;
	
	/**
	 * 下载图片服务
	 * @param imagePathList 文件路径列表
	 */
	public DownloadImgService(List<String> imagePathList){
		// The set is static, so building a new service drops the record of tasks still running
		// from an earlier instance.
		taskCollection = new HashSet<DownloadImgService.LoadImageTask>();
		// Target width in pixels passed to decodeSampledBitmapFromResource whenever a file is
		// decoded.
		columnWidth = 200;
		imageLoader = ImageLoader.getInstance();
		int len=imagePathList.size();
		imageUrls = new String[len];
		for(int i=0;i<len;i++){
			// Each path is appended to the PLATE_URL base; the other constructor takes its strings
			// as full URLs.
			imageUrls[i] = HttpRestClient.PLATE_URL + imagePathList.get(i);
		}
	}
	
	/**
	 * 下载图片服务
	 * @param imgUrlList
	 * @param isdirecturl 是否直接url
	 */
	public DownloadImgService(List<String> imgUrlList,boolean isdirecturl){
		taskCollection = new HashSet<DownloadImgService.LoadImageTask>();
		columnWidth = 200;
		imageLoader = ImageLoader.getInstance();
		int len=imgUrlList.size();
		imageUrls = new String[len];
		for(int i=0;i<len;i++){
			imageUrls[i] = imgUrlList.get(i);
		}
	}
	

	/**
	 * 开始下载任务
	 */
	public void downLoadImages() {
		Log.e("info","开始下载");
		// Files are written to external storage, so without it mounted no task is started at all.
		if (hasSDCard()) {
			for (int i = 0; i < imageUrls.length; i++) {
				LoadImageTask task = new LoadImageTask();
				taskCollection.add(task);
				// The task gets only the index and looks its URL up in imageUrls itself.
				task.execute(i);
			}
		} else {
			Log.e("downloadimg", "未发现SD卡");
		}
	}

	/**
	 * 判断手机是否有SD卡。
	 * 
	 * @return 有SD卡返回true，没有返回false。
	 */
	private boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 异步下载图片的任务。
	 */
	class LoadImageTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * 图片的URL地址
		 */
		private String mImageUrl;

		/**
		 * 图片在列表中的位置
		 */
		private int mItemPosition;

		public LoadImageTask() {
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			mItemPosition = params[0];
			mImageUrl = imageUrls[mItemPosition];
			// 先查内存缓存，没有再加载图片
			Bitmap imageBitmap = imageLoader.getBitmapFromMemoryCache(mImageUrl);
			// A cache hit skips both the disk and the network.
			if (imageBitmap == null) {
				imageBitmap = loadImage(mImageUrl);
			}
			return imageBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			taskCollection.remove(this);
		}

		/**
		 * 建立HTTP请求，并获取Bitmap对象。
		 * 
		 * @param imageUrl
		 *            图片的URL地址
		 * @return 解析后的Bitmap对象
		 */
		private Bitmap loadImage(String imageUrl) {
			File imageFile = new File(getImagePath(imageUrl));
			// A file already on disk is taken as complete, because downloadImage deletes the file
			// when an exception cuts a download short.
			if (!imageFile.exists()) {
				downloadImage(imageUrl);
			}
			if (imageUrl != null) {
				Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(
						imageFile.getPath(), columnWidth);
				if (bitmap != null) {
					imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
					return bitmap;
				}
			}
			return null;
		}

		/**
		 * 下载图片
		 */
		private void downloadImage(String imageUrl) {

			// This storage check only logs; the download goes ahead either way.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.d("TAG", "monted sdcard");
			} else {
				Log.d("TAG", "has no sdcard");
			}

			HttpURLConnection con = null;
			File imageFile = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;

			try {
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				// Five seconds to connect and fifteen to wait on each read; running past either
				// throws into the catch below.
				con.setConnectTimeout(5000);
				con.setReadTimeout(15000);
				con.setDoInput(true);
				con.setDoOutput(false);
				bis = new BufferedInputStream(con.getInputStream());
				// The output file is created only after the input stream opened, so an earlier
				// failure leaves imageFile null.
				imageFile = new File(getImagePath(imageUrl));
				fos = new FileOutputStream(imageFile);
				bos = new BufferedOutputStream(fos);
				byte[] b = new byte[1024];
				int length;
				while ((length = bis.read(b)) != -1) {
					bos.write(b, 0, length);
					bos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 下载中断时删除不完整的文件，下次加载时重新下载
				if (imageFile != null) {
					// Removing the partial file makes the next loadImage see it as missing and
					// download it again.
					imageFile.delete();
				}
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (con != null) {
						con.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The fresh file is decoded and cached here, and loadImage then decodes the same path
			// once more for its return value.
			if (imageFile != null) {
				Bitmap bitmap = ImageLoader.decodeSampledBitmapFromResource(
						imageFile.getPath(), columnWidth);
				if (bitmap != null) {
					imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
				}
			}
		}

		/**
		 * 获取图片路径
		 * 
		 * @param imageUrl
		 *            网络图片的URL
		 * @return 存储路径
		 */
		private String getImagePath(String imageUrl) {
			// For a URL ending in "/img/face.jpg" the name is "face.jpg", saved as
			// ppsc/ic_head/face.jpg under external storage; URLs sharing a last segment share one
			// file.
			int lastSlashIndex = imageUrl.lastIndexOf("/");
			String imageName = imageUrl.substring(lastSlashIndex + 1);
			String imageDir = Environment.getExternalStorageDirectory()
					.getPath() + "/ppsc/ic_head/";
			File file = new File(imageDir);
			// The folder is created on first use, so downloads can open the file without checking
			// the parent.
			if (!file.exists()) {
				file.mkdirs();
			}
			String imagePath = imageDir + imageName;
			return imagePath;
		}
	}

}
