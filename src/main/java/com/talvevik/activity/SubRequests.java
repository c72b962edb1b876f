/*
 * Lists past sitting requests and lets the user view or fetch each request's image. onCreateView
 * loads the rows once from SittingRequestDatabase and binds them to a RequestsAdapter in past
 * mode. It also colours the availability button from shared preferences and locks it while
 * sittings have started. A tap on a row's image button shows the local file full screen if it
 * exists. Otherwise a DownloadAbhyashiImages task saves the server image under LocalPath and then
 * refreshes the list. The back key swaps this fragment for PrefectRequestsFragment.
 */
package com.talvevik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvevik.R;
import com.talvevik.adapter.RequestsAdapter;
import com.talvevik.database.SittingRequestDatabase;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.util.DeBug;
import com.talvevik.util.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class SubRequests extends Fragment implements RequestsAdapter.MyClickListener {
    Button feedback;
    public static final String PREFS_NAME = "MyPrefsFile";
    public SharedPreferences settings;

    RequestsAdapter requestsAdapter;
    LinearLayout requests;
    List<SittingRequestInfoStruct> listSittingRequestInfoStruct;

    Button btn;
    /**
     * Built at construction from the external storage root; the download task names files against
     * this folder, so it must stay the same folder that CheckFolder and createFolder build from
     * "/SahajConnect/AbhyashiImages/".
     */
    final  String LocalPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SahajConnect/AbhyashiImages/";

    CircleButton switchie;
    /**
     * Static, so every instance shares the editor last created in onCreateView.
     */
    public static SharedPreferences.Editor editor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);


        //Initialize Row Requests info Struct
        SittingRequestDatabase mSittingRequestDatabase = SittingRequestDatabase.getInstance(getActivity());
        // Loaded once here; onResume and onPostExecute hand this same list back to the adapter
        // rather than querying again, so rows added to the database later appear only when the
        // view is rebuilt.
        listSittingRequestInfoStruct =  mSittingRequestDatabase.getDataByStartedForPastSittings(1);


        View view = inflater.inflate(R.layout.requests_recycle, container, false);
        switchie = (CircleButton) view.findViewById(R.id.switch_img);

        feedback=(Button)view.findViewById(R.id.prefect_feedback);
        view.findViewById(R.id.layoutRequest).setVisibility(View.GONE);
        // Picks MODE_MULTI_PROCESS from API 11 on, otherwise MODE_PRIVATE, so values written by
        // another process can be seen on newer devices.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            settings=getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        }
        else{
            settings=getActivity().getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        }
        editor=settings.edit();
        // A missing "available" key reads as 0 and gives red; any other stored value gives green.
        int status=settings.getInt("available",0);
        if(status==0)
        switchie.setColor(Color.parseColor("#FF2A2A"));
        else
        {
            switchie.setColor(Color.parseColor("#7ABE67"));
        }

        // While "sittingsStarted" is true the button is shown but cannot be tapped.
        boolean sittingStarted=settings.getBoolean("sittingsStarted",false);
        if(sittingStarted==true)
        {
            switchie.setClickable(false);
        }
        else
        {
            switchie.setClickable(true);

        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Past sittings");
        // This local variable hides the field of the same name; the submit button is hidden in the
        // past-sittings view.
        Button btn= (Button) view.findViewById(R.id.submit);
        btn.setVisibility(View.GONE);

        //////////************ RecycleView
        RecyclerView rv= (RecyclerView) view.findViewById(R.id.rv);
        rv.setVisibility(View.VISIBLE);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rv.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);


        requestsAdapter = new RequestsAdapter(listSittingRequestInfoStruct,getContext());

        // Set before setAdapter so the first bind already draws rows in past mode.
        requestsAdapter.setIsPast(true);
        // specify an adapter


        rv.setAdapter(requestsAdapter);



        requests=(LinearLayout)view.findViewById(R.id.requests);
        requests.setVisibility(View.GONE);

        // Row clicks come back to onItemClick with the row position and the clicked child view.
        requestsAdapter.setOnItemClickListener(this);


        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getActivity(), FeedBack.class);
                startActivity(i);
            }


        });

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of back is handled and consumed; the matching ACTION_UP and all
                // other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new PrefectRequestsFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace removes this fragment from container_body, and nothing is added to
                    // the back stack.
                    fragmentTransaction.replace(R.id.container_body, fragment, "sittings");
                    fragmentTransaction.commit();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the list loaded in onCreateView back to the adapter so rows redraw on return to
        // this screen.
        requestsAdapter.myDatasetChange(listSittingRequestInfoStruct);
    }

    @Override
    public void onItemClick(int position, View v) {
        switch (v.getId()){
            case R.id.button_show_image:
                // A null image path becomes new File(""), whose exists() is false, so such rows
                // fall through to the server-image branch.
                File fileFinal = new File(listSittingRequestInfoStruct.get(position).getImagePath()!=null?listSittingRequestInfoStruct.get(position).getImagePath():"");
                if(fileFinal!=null && fileFinal.exists()) {

                    AlertDialog.Builder builder;
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View tempView = inflater.inflate(R.layout.image_viewer, null);
                    ImageView viewer= (ImageView) tempView.findViewById(R.id.img_viewer);
                    // The plain absolute path, with no scheme, is given to the ImageView as its
                    // URI.
                    viewer.setImageURI(Uri.parse(fileFinal.getAbsolutePath()));
                    builder = new AlertDialog.Builder(getActivity());
                    AlertDialog dialog = builder.create();
                    // The custom view and the full-screen size are applied after show(), once the
                    // dialog window exists, so they replace the default alert layout.
                    dialog.show();
                    dialog.setContentView(tempView);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }else{
                    // With a server path, the download runs only when Utility.isConnected reports
                    // a connection. Without a server path the user just gets the "Image Not Exist"
                    // toast.
                    if(!TextUtils.isEmpty(listSittingRequestInfoStruct.get(position).getServerImagePath())){
                        if(Utility.isConnected(getActivity())){
                            new DownloadAbhyashiImages().execute(listSittingRequestInfoStruct.get(position).getServerImagePath());
                        }else{
                            Utility.noInternetToast(getActivity());
                        }

                    }else {
                        Toast.makeText(getActivity(),"Image Not Exist !",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }


    }
    /**
     * Runs as an AsyncTask. onPreExecute shows a progress dialog on the UI thread, doInBackground
     * saves the image under LocalPath, and onPostExecute refreshes the list and removes the
     * dialog. The saved file keeps the server file name.
     */
    class DownloadAbhyashiImages extends AsyncTask<String, Void, Void>{

        @Override
        protected Void doInBackground(String... param) {
            String imageServerPath = param[0];
            String imageFolderPath = "/SahajConnect/AbhyashiImages/";

            if(!TextUtils.isEmpty(imageServerPath)){
                // Keeps the text after the last slash: "img/p/42.jpg" gives "42.jpg". With no
                // slash, lastIndexOf returns -1 and the whole string is used.
                String Imagename =imageServerPath.substring(imageServerPath.lastIndexOf("/") + 1);
                String imageSDCardPath = LocalPath + Imagename;
                DeBug.ShowLog("Image","" + imageServerPath);
                if (!TextUtils.isEmpty(imageSDCardPath)){
                    // CheckFolder returns 1 only when the final folder exists; otherwise every
                    // missing level is created.
                    if (CheckFolder(imageFolderPath) != 1) {
                        createFolder(imageFolderPath);
                    }
                    File ImagefileName = new File(imageSDCardPath);
                    boolean fileExist = ImagefileName.exists();
                    // A file already present under that name is never fetched again. Because a
                    // failed download deletes its file, a later tap retries.
                    if(!fileExist){
                        File fileNew = new File(imageSDCardPath);
                        try {
                            // A failure here is only logged; FileOutputStream in
                            // DownloadFileFromURL creates the file anyway if the folder exists.
                            fileNew.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        DownloadFileFromURL(imageServerPath, fileNew.getAbsolutePath());
                    }

                    DeBug.ShowLog("Image","" + imageSDCardPath);
                }else{
                    if (CheckFolder(imageFolderPath) != 1) {
                        createFolder(imageFolderPath);
                    }
                    File ImagefileName = new File(imageSDCardPath);
                    try {
                        ImagefileName.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DownloadFileFromURL(imageServerPath, ImagefileName.getAbsolutePath());
                }
            }else{
                Toast.makeText(getActivity(),"No Image.",Toast.LENGTH_SHORT).show();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show progress dialog box

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Any dialog still registered under the same tag is removed in the same transaction,
            // so only one progress dialog is shown.
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            MyCustomDialog mcd = new MyCustomDialog();
            // show commits the transaction, so the removal, the back-stack entry and the new
            // dialog take effect together.
            mcd.show(ft, "My custom Dialog");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Redraws the rows so the adapter can pick up the file just saved.
            requestsAdapter.myDatasetChange(listSittingRequestInfoStruct);

            try {

                // Close dialog box
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("My custom Dialog");
                // The dialog is dismissed only if visible, then removed by tag.
                // commitAllowingStateLoss avoids an exception when the activity has already saved
                // its state.
                if (prev != null) {
                    if (prev.isVisible()) {
                        DialogFragment df = (DialogFragment) prev;
                        df.dismiss();
                    }
                    ft.remove(prev);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Appends each "/"-separated segment of Path to the external storage root and reports 1
         * only if the path at the last segment exists, else -1. For
         * "/SahajConnect/AbhyashiImages/", split gives "", "SahajConnect", "AbhyashiImages"
         * (trailing empties are dropped), so the checked paths are root//, root//SahajConnect/ and
         * root//SahajConnect/AbhyashiImages/. File treats the doubled slash as one.
         */
        public int CheckFolder(String Path) {
            int result = -1;

            String SDCardLocation = android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            boolean fileexist = false;
            String[] path_names = Path.split("/");
            String PathToBeCteated = SDCardLocation + "/";
            int lastFolderIndex=path_names.length - 1;
            for (int i = 0; i < path_names.length; i++) {
                fileexist = false;
                PathToBeCteated = PathToBeCteated + path_names[i] + "/";
                File filepath = new File(PathToBeCteated);
                fileexist = filepath.exists();
                if (lastFolderIndex==i && fileexist) {
                    result = 1;
                }

            }
            DeBug.ShowLogD("LOGSUBORD","result " + result);
            return result;
        }

        /**
         * Walks the same segments as CheckFolder and calls mkdirs on each level that is missing.
         * It returns 1 if the last level exists or was just created, and -1 otherwise.
         */
        public int createFolder(String Path) {
            int result = -1;
            String SDCardLocation = android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            boolean fileexist = false;
            String[] path_names = Path.split("/");
            String PathToBeCteated = SDCardLocation + "/";
            int lastFolderIndex=path_names.length - 1;
            for (int i = 0; i < path_names.length; i++) {
                fileexist = false;
                PathToBeCteated = PathToBeCteated + path_names[i] + "/";
                File filepath = new File(PathToBeCteated);
                fileexist = filepath.exists();
                if (!fileexist) {
                    // Now create directory as it not exist
                    File NewFolderCreator = new File(PathToBeCteated);

                    if (NewFolderCreator.mkdirs()) {
                        fileexist = true;
                    }
                }

                if (lastFolderIndex==i && fileexist) {
                    result = 1;
                }

            }

            return result;
        }

        /**
         * Opens a connection, then reads the URL through a separate openStream call in 1024-byte
         * chunks until read returns -1, writing each chunk to FilePath. Any exception deletes the
         * target file, so no partial image blocks a later retry.
         */
        private void DownloadFileFromURL(String fileUrl, String FilePath) {
            try {
                File f = new File(FilePath);
                URL url = new URL(fileUrl);

                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(f);

                byte data[] = new byte[1024];
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                        output.close();
                input.close();

            } catch (Exception e) {
                new File(FilePath).delete();
                Log.e("Error: ", "" + e.getMessage());
            }
        }

    }





}
