/*
 * Lets the user attach photos and videos to an ad and later hands them to a multipart request. The
 * add button opens a single-choice dialog, and the chosen action launches a camera or gallery
 * activity. onActivityResult turns each successful result into a FileItem. addFileItem then
 * resolves the item's file, MIME type, form field name and, for photos, a thumbnail, appends it to
 * fileItems and rebinds the list. fill copies the collected items into a given Multipart, so it
 * must run after the user has finished attaching.
 */
package sk.landaria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.FileItem;
import sk.landaria.android.api.Multipart;

@EFragment(R.layout.insert_ad_media)
public class InsertAdMediaFragment extends Fragment implements IMultipartFiller{
	/** Attachment menu activity identifiers */
	protected static final int ACTIVITY_SELECT_IMAGE = 1;
	/**
	 * Each value must stay distinct, since onActivityResult tells the four flows apart only by
	 * this code.
	 */
	protected static final int ACTIVITY_SELECT_VIDEO = 2;
	protected static final int ACTIVITY_SHOOT_IMAGE = 3;
	protected static final int ACTIVITY_SHOOT_VIDEO = 4;
	
	/** Uri of the last image requested from the camera; kept if the fragment is recreated meanwhile */
	@InstanceState Uri tempImageNameUri;
	/** List of attached files' meta data */
	private ArrayList<FileItem> fileItems;
	
	/**
	 * Shows one row per FileItem through FilesAdapter.
	 */
	@ViewById ListView list;

	/**
	 * Index into the dialog's rows; it is kept between dialog openings, so the last chosen action
	 * is preselected next time.
	 */
	int actionSelectAlertChoice = 0;
	
	@AfterViews
	void setup(){
		// Starts empty on each view setup; addFileItem and fill both use this list, so they must
		// only run after views are injected.
		fileItems = new ArrayList<FileItem>();
	}
	
	@Click
	void button_add(){
		// The order here defines the dialog rows: the chosen index picks the string id that
		// pickPhotoVideo switches on, e.g. index 2 gives media_shoot_video.
		final int[] itemIds = new int[]{
				R.string.media_take_picture,
				R.string.media_select_picture_from_gallery,
				R.string.media_shoot_video,
				R.string.media_select_video_from_gallery,
				};
		String[] items = new String[itemIds.length];
		for(int i=0; i<itemIds.length; i++){
			items[i] = getString(itemIds[i]);
		}
		
		new AlertDialog.Builder(getActivity())
        .setTitle("Vyberte akciu:")
        .setSingleChoiceItems(items, actionSelectAlertChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	actionSelectAlertChoice = which;
            }
        })
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The choice is read when OK is pressed, so pressing OK without touching the list
            	// reuses the previous index.
            	pickPhotoVideo(itemIds[actionSelectAlertChoice]);
            }
        })
        .show();
	}
	
	/**
	 * Dispatches on a string resource id, not on the dialog index; an id not listed here starts
	 * nothing.
	 */
	void pickPhotoVideo(int menuId){
		switch (menuId){
		case R.string.media_take_picture:
			// The target Uri is stored before launch because the camera writes the photo there,
			// and onActivityResult reads this field rather than the returned intent to find it.
			tempImageNameUri = generateImageNameUri();
			
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageNameUri);
			takePictureIntent.putExtra("return-data", true);
			startActivityForResult(takePictureIntent, ACTIVITY_SHOOT_IMAGE);
			break;
		
		case R.string.media_select_picture_from_gallery:
			Intent pickPictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickPictureIntent, ACTIVITY_SELECT_IMAGE);
			break;
		
		case R.string.media_shoot_video:
			Intent shootVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 1 asks the recorder for high quality; 0 would ask for low.
			shootVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(shootVideoIntent, ACTIVITY_SHOOT_VIDEO);
			break;
		
		case R.string.media_select_video_from_gallery:
			// Any picker that handles video types can answer; it returns a content Uri that
			// addFileItem resolves later.
			Intent pickVideoIntent = new Intent( Intent.ACTION_GET_CONTENT ).setType( "video/*" );
			startActivityForResult( pickVideoIntent, ACTIVITY_SELECT_VIDEO );
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so nothing is added.
		if(resultCode == Activity.RESULT_OK){
			// pridaj Uri
			switch(requestCode){
			case(ACTIVITY_SELECT_IMAGE):
				FileItem item = new FileItem();
				item.uri = data.getData();
				item.isContentUri = true;
				item.isPhoto = true;
				addFileItem(item);
			break;
			
			case(ACTIVITY_SELECT_VIDEO):
				FileItem vidItem = new FileItem();
				vidItem.uri = data.getData();
				vidItem.isContentUri = true;
				vidItem.isPhoto = false;
				addFileItem(vidItem);
			break;
			
			case(ACTIVITY_SHOOT_IMAGE):
				FileItem imgItem = new FileItem();
				// Uses the Uri saved before launch; it is a file Uri, so the path is its string
				// form and the type is set here instead of being asked from the content resolver.
				imgItem.uri = tempImageNameUri;
				imgItem.path = imgItem.uri.toString();
				imgItem.type = "image/jpeg";
				
				imgItem.isContentUri = false;
				imgItem.isPhoto = true;
				addFileItem(imgItem);
			break;
			
			case(ACTIVITY_SHOOT_VIDEO):
				FileItem shotVidItem = new FileItem();
				// The recorder returns the clip's content Uri in the result data.
				shotVidItem.uri = data.getData();
				shotVidItem.isContentUri = true;
				shotVidItem.displayType = "Video";
				shotVidItem.isPhoto = false;
				addFileItem(shotVidItem);
			break;
			}
		}
	}
	
	private void addFileItem(FileItem item){
		// Content Uris are resolved through the media store to a filesystem path and a MIME type;
		// file Uris become a File through java.net.URI. If that conversion throws, file stays
		// unset and only the stack trace is printed.
		if(item.isContentUri){
			item.path = getRealPathFromURI(item.uri);
			item.type = getActivity().getContentResolver().getType(item.uri);
			item.file = new File(item.path);
		}
		else{
			try {
				item.file = new File(new URI(item.uri.toString()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		//object dependent
		if(item.isPhoto){
			// This is the multipart field the item is sent under; every photo shares photos[] and
			// every video shares videos[].
			item.name = "photos[]";
			item.displayType = "Foto";
			item.thumb = getPreview(item.file);
		}
		else{
			item.name = "videos[]";
			item.displayType = "Video";
		}
		
		fileItems.add(item);
		
		// A new adapter is bound on every addition, so the list always shows the whole of
		// fileItems.
		FilesAdapter adapter =
				new FilesAdapter(getActivity(), R.layout.media_row, fileItems);
		list.setAdapter(adapter);
	}
	
	private String getRealPathFromURI(Uri contentUri) {
	    // Queries only the DATA column, which holds the file path, and reads it from the first
	    // row.
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getActivity().getContentResolver().query(contentUri, projection, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String path = cursor.getString(column_index);
	    cursor.close();
	    return path;
	}
	
	@SuppressLint({ "SdCardPath", "DefaultLocale" })
	private Uri generateImageNameUri(){
		Uri imgNameUri;
		// The name is whole seconds since the epoch, e.g. a time of 1234 s gives
		// /sdcard/DCIM/1234.jpg.
		long uxTime = System.currentTimeMillis()/1000L;
		String path = String.format("/sdcard/DCIM/%d.jpg", uxTime);
		File imagePath = new File(path);
		imgNameUri = Uri.fromFile(imagePath);
		
		return imgNameUri;
	}
	
	Bitmap getPreview(File image){
		Bitmap thumb;
		
		// ziskaj rozmery bez dekodovania bitmapy
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only width and height, without allocating pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(),options);
		
		// vypocitaj dlhsiu stranu v px
		int longerSide = 0;
		// outWidth and outHeight stay -1 when the file cannot be decoded; then no thumbnail is
		// made and the row gets a null bitmap.
		if(options.outWidth != -1 && options.outHeight != -1){
			if(options.outHeight > options.outWidth){
				longerSide = options.outHeight;
			}
			else{
				longerSide = options.outWidth;
			}
		
			// dekoduj zmensenu bitmapu, dlhsia strana priblizne 96 px
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// Both sides shrink by roughly this factor: a 3000x2000 photo gives 3000/96 = 31,
			// about 96 px on the long side. Images under 96 px give 0, which BitmapFactory treats
			// as 1.
			options2.inSampleSize = longerSide / 96;
			
			thumb = BitmapFactory.decodeFile(image.getPath(), options2);
		}
		else{
			thumb = null;
		}
		
		return thumb;
	}
	
	/**
	 * Binds FileItem rows to media_row views: a label from displayType, a thumbnail or a fixed
	 * video icon, and a delete button.
	 */
	class FilesAdapter extends ArrayAdapter<FileItem>{
		public FilesAdapter(Context context, int resource, ArrayList<FileItem> filesList){
			super(context, resource, filesList);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			FileItem rowItem = getItem(position);
			View v = convertView;
			// Reuses a recycled row when one is given; otherwise inflates a fresh one.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.media_row, null);
			}
			TextView name = (TextView) v.findViewById(R.id.title);
			name.setText(rowItem.displayType);
			// One of the two branches sets the image on every call, so a recycled row never keeps
			// another item's picture.
			if(rowItem.isPhoto){
				ImageView thumb = (ImageView) v.findViewById(R.id.thumb);
				thumb.setImageBitmap(rowItem.thumb);
			}
			if(!rowItem.isPhoto){
				ImageView thumb = (ImageView) v.findViewById(R.id.thumb);
				thumb.setImageResource(R.drawable.ic_video);
			}
			
			ImageButton ib = (ImageButton) v.findViewById(R.id.button_delete);
			ib.setTag(position);
			// Delete removes the item at this position through the adapter and redraws the list.
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					remove(getItem(position));
					notifyDataSetChanged();
				}
			});
			
			return v;
		}
	}

	/**
	 * Adds the items in the order they were attached; with no attachments nothing is added, and
	 * true is returned either way.
	 */
	public boolean fill(Multipart m) {
		for (FileItem fi : fileItems) {
			m.addFileItem(fi);
		}
		return true;
	}
}
