/*
 * Shared activity base that logs each screen on creation and routes results and navigation for its
 * subclasses. In onCreate, a non-empty getScreenName() is written to the Timber log, set as the
 * Crashlytics "screen" key and sent to AnalyticsTracker; an empty name skips all three. Results
 * for request code 837 are unpacked from the "document", "delete" and "refresh" extras and passed
 * to no-op hooks that subclasses override. setDocumentResult and finishWithError set the result
 * returned to the caller. navigateTo turns a UiAction into an Intent and starts it, and the
 * toolbar home button cancels and finishes after any shared-element transition.
 */
package app.upload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talberex.R;
import com.talberex.common.models.Document;
import com.talberex.common.models.Section;
import com.talberex.common.models.User;
import com.talberex.common.views.WebViewActivity;
import com.talberex.document.views.DocumentListActivity;
import com.talberex.document.views.DocumentSwitchActivity;
import com.talberex.home.activities.MainActivity;
import com.talberex.home.activities.SectionListActivity;
import com.talberex.user.views.ConversationsActivity;
import com.talberex.user.views.NotificationsActivity;
import com.talberex.user.views.ProfileActivity;
import com.talberex.user.views.SignInActivity;

import app.support.AnalyticsTracker;
import app.support.UiAction;
import app.support.UserSession;

import timber.log.Timber;

/**
 * One result can fire several hooks, always in the order changed, deleted, refreshed;
 * onDocumentDeleted receives null if "delete" is true but no document was sent. setupFullscreen
 * does nothing below API 23 and adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only when asked. In
 * navigateTo, an action type with no branch returns without starting anything. Close starts
 * MainActivity in a fresh task, clearing the old one. Back opens the current user's profile when a
 * user with a non-null id is signed in, and otherwise opens SignInActivity with "register".
 * OpenPlaylist wraps its id in a Section typed "NORMAL" and "DOCUMENT".
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.ViewReadyListener{public abstract String getScreenName();@Override protected void onActivityResult(int requestCode,int resultCode,Intent data){super.onActivityResult(requestCode,resultCode,data);if(requestCode==837&&resultCode==RESULT_OK&&data!=null){Document document=data.getParcelableExtra("document");if(document!=null)onDocumentChanged(document);boolean delete=data.getBooleanExtra("delete",false);if(delete)onDocumentDeleted(document);boolean refresh=data.getBooleanExtra("refresh",false);if(refresh)onDocumentsRefreshed();}}public void onDocumentChanged(Document document){}public void onDocumentDeleted(Document document){}public void onDocumentsRefreshed(){}@Override protected void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);if(getScreenName().length()>0){Timber.tag("Screen").d("Current Screen : "+getScreenName());FirebaseCrashlytics.getInstance().setCustomKey("screen",getScreenName());AnalyticsTracker.INSTANCE.logScreenView(this,getScreenName(),this.getClass().getSimpleName());}}public final void setDocumentResult(Document document){Intent intent=new Intent();intent.putExtra("document",document);setResult(RESULT_OK,intent);}public final void finishWithError(){setResult(RESULT_CANCELED);finish();}protected final void setupFullscreen(boolean lightStatusBar){if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){int uiOptions=lightStatusBar?View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE:View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE;getWindow().getDecorView().setSystemUiVisibility(uiOptions);}}@Override public void onViewReady(){}@Override public boolean onOptionsItemSelected(MenuItem item){switch(item.getItemId()){case android.R.id.home:setResult(RESULT_CANCELED);supportFinishAfterTransition();return true;default:return super.onOptionsItemSelected(item);}}public final void navigateTo(UiAction action){Intent intent=null;/* parameters left at their defaults are passed with their default values */if(action instanceof UiAction.OpenItem){intent=DocumentSwitchActivity.Companion.createIntent(this.getApplicationContext(),null,null,null,((UiAction.OpenItem)action).getId(),null,null,null,false);}else if(action instanceof UiAction.OpenArticle){intent=DocumentListActivity.Companion.createIntent(this.getApplicationContext(),null,((UiAction.OpenArticle)action).getId());}else if(action instanceof UiAction.OpenVideo){intent=ProfileActivity.Companion.createIntent(this.getApplicationContext(),((UiAction.OpenVideo)action).getId(),null,false);}else if(action instanceof UiAction.OpenAlbum){intent=ConversationsActivity.Companion.createIntent(this.getApplicationContext(),((UiAction.OpenAlbum)action).getId());}else if(action instanceof UiAction.Home){intent=new Intent(this.getApplicationContext(),NotificationsActivity.class);}else if(action instanceof UiAction.SelectTab){intent=MainActivity.Companion.createIntent(this.getApplicationContext(),((UiAction.SelectTab)action).getTab(),false);}else if(action instanceof UiAction.Close){intent=MainActivity.Companion.createIntent(this.getApplicationContext(),null,Boolean.TRUE);intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);}else if(action instanceof UiAction.Back){User user=UserSession.INSTANCE.getCurrentUser();if((user!=null?user.getId():null)!=null)intent=ProfileActivity.Companion.createIntent(this.getApplicationContext(),user.getId(),null,false);else intent=SignInActivity.Companion.createIntent(this.getApplicationContext(),true,"register",false,false,false);}else if(action instanceof UiAction.OpenUrl){intent=WebViewActivity.Companion.createIntent(this.getApplicationContext(),((UiAction.OpenUrl)action).getUrl(),getString(R.string.app_name),false);}else if(action instanceof UiAction.OpenPlaylist){intent=SectionListActivity.Companion.createIntent(this.getApplicationContext(),new Section(((UiAction.OpenPlaylist)action).getId(),null,0,"NORMAL","DOCUMENT",null,null));}else return;startActivity(intent);}}
