/*
 * Shows a settings list whose entries depend on Activity_Main.market, and sends each tap to a
 * save-folder choice, a tutorial video, a Facebook page, a home page or a store listing. onCreate
 * reads the saved folder flag from the "pref" preferences into current_folder and builds
 * menu_list. list_listener picks actions by row position, so it must follow the same order as
 * menu_list. folderDialog writes the flag back through the shared editor. Pressing back starts
 * Activity_Main again and finishes this screen instead of relying on the back stack.
 */
package com.privodex.tiltshiftfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privodex.tiltshiftfree.Activity_Main.MARKET;

import java.util.ArrayList;

public class Activity_Main_Setting extends Activity {

    private ArrayAdapter<String> adapter;
    private ArrayList<String> menu_list;
    private ListView setting_listview;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Holds the checked row of the folder dialog: 0 when "isTiltProFolder" is true, 1 when false.
     * The -1 start value is replaced in onCreate before any dialog can open.
     */
    private int current_folder=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);

        // Keeps the display awake only while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setting_listview = (ListView)findViewById(R.id.setting_listview);

        pref = this.getSharedPreferences("pref", MODE_PRIVATE);
        // One editor is kept for the activity's life and reused by every folder choice in
        // folderDialog.
        editor = pref.edit();

        // A missing key counts as true, so on a first run the first folder row is shown as
        // checked.
        if(pref.getBoolean("isTiltProFolder", true)) current_folder= 0;
        else current_folder = 1;

        // The order added here is the order list_listener switches on. CHINA gets 2 rows (save,
        // home), SAMSUNG gets 4 (save, tutorial, Facebook, home), and every other market gets 5.
        menu_list = new ArrayList<String>();
        menu_list.add(getString(R.string.setting_menu_save));
        if (Activity_Main.market!=MARKET.CHINA){
            menu_list.add(getString(R.string.setting_menu_tutorial));
            menu_list.add(getString(R.string.setting_menu_fb));
        }
        menu_list.add(getString(R.string.setting_menu_home));
        if (Activity_Main.market!=MARKET.CHINA&&Activity_Main.market!=MARKET.SAMSUNG){
            menu_list.add(getString(R.string.setting_menu_more));
        }

        adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, menu_list);
        setting_listview.setAdapter(adapter);
        setting_listview.setOnItemClickListener(list_listener);
    }

    /**
     * Dispatches on the row index, not the row text. In the CHINA branch, index 1 is Home because
     * the tutorial and Facebook rows were never added.
     */
    private AdapterView.OnItemClickListener list_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            if (Activity_Main.market==MARKET.CHINA){
                switch (position){
                    case 0: // Save Folder
                        folderDialog().show();
                        break;
                    case 1: // Home
                        Intent jelly_home = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.examplestudio.example"));
                        startActivity (jelly_home);
                        break;
                }
            }
            else{
                switch (position){
                    case 0: // Save Folder
                        folderDialog().show();
                        break;
                    case 1: // Tutorial
                        Intent tuto;
                        try{
                            // Tries the YouTube app's URI scheme first. If no app handles it,
                            // startActivity throws ActivityNotFoundException, and the catch opens
                            // the same video as a web page.
                            tuto = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:"+"zD1tx1oD9i0"));
                            startActivity(tuto);
                        }catch (Exception e){
                            tuto = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + "zD1tx1oD9i0"));
                            startActivity(tuto);
                        }
                        break;
                    case 2: // Facebook
                        Intent facebook_intent;
                        try{
                            // getPackageInfo throws NameNotFoundException when the Facebook app is
                            // not installed, so the catch switches to the web page. Only the
                            // choice of intent is guarded; the startActivity below is outside the
                            // try.
                            getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
                            facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "102143813254531"));
                        } catch (Exception e) {
                            facebook_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/AwesomeMini"));
                        }
                        startActivity (facebook_intent);
                        break;
                    case 3: // Home
                        Intent jelly_home = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.examplestudio.example"));
                        startActivity (jelly_home);
                        break;
                    case 4: // More Apps
                        linkMoreApps();
                        break;
                }
            }
        }
    };

    private void linkMoreApps(){
        if(Activity_Main.market == MARKET.TSTORE) {
            // Builds an explicit intent by package and class name and passes the search request as
            // a byte array extra. This launch depends on that exact component being installed.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            String packageName = "com.skt.skaf.A000Z00040";
            String activityName = packageName + ".A000Z00040";
            intent.setClassName(packageName, activityName);
            intent.setAction("COLLAB_ACTION");
            String details = "SEARCH_ACTION/0/ExampleStudio";
            intent.putExtra("com.skt.skaf.COL.URI", details.getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            startActivity(intent);
        } else if(Activity_Main.market == MARKET.KT) {
            Intent megastore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.olleh.com/appList?cp_no=23598&category=seller"));
            startActivity(megastore);
        } else if(Activity_Main.market == MARKET.LGU) {
            Intent lgappstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://adp.uplus.co.kr:8002/web/appraisal/appraisal_main.dn?pid=Q04010145025"));
            startActivity(lgappstore);
        } else if(Activity_Main.market == MARKET.NAVER) {
            Intent naverstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.nstore.naver.com/appstore/web/subHome.nhn?developerEnglishId=examplestudio"));
            startActivity(naverstore);
        } else if(Activity_Main.market == MARKET.AMAZON) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/s/ref=nb_sb_noss?url=search-alias%3Dmobile-apps&field-keywords=ExampleStudio"));							startActivity(intent);
        } else if(Activity_Main.market == MARKET.SAMSUNG) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.privodex.fx"));
            startActivity(intent);
        } else if(Activity_Main.market == MARKET.QIIP) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.qiip.jp/uwSearch/searchList.omp?ucSearchIn.searchWord=ExampleStudio"));							startActivity(intent);
        } else {
            Intent market_link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=ExampleStudio&c=apps"));
            startActivity (market_link);
        }
    }
    /**
     * Builds a new dialog on each call, preselecting current_folder. Row 0 stores true and row 1
     * stores false. A tap saves at once with commit, which writes synchronously, and closes the
     * dialog; there is no confirm button. Updating current_folder makes a later dialog in the same
     * activity show the new choice.
     */
    private Dialog folderDialog() {
        String[] items = {"Awesome Miniature", "Camera"};

        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_menu_save))
                .setSingleChoiceItems(items, current_folder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                current_folder=0;
                                editor.putBoolean("isTiltProFolder", true);
                                editor.commit();
                                dialog.dismiss();
                                break;
                            case 1:
                                current_folder=1;
                                editor.putBoolean("isTiltProFolder", false);
                                editor.commit();
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
    }

    /**
     * Going back does not just pop this screen: it starts Activity_Main as a new launch, then
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {

        Intent intent_main = new Intent(Activity_Main_Setting.this, Activity_Main.class);
        startActivity (intent_main);
        finish();

        // The fade applies to the start and finish just above, so it has to stay directly after
        // them.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

}
