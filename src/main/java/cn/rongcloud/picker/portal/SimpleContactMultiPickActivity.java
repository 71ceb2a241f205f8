/*
 * Multi-pick entry configured through intent extras; startPickForResult packs the initial and
 * blocked ids, limit, self-check flag, prompt and mode. On confirm the mode decides the outcome.
 * The uni-app mode returns the ids joined by commas. Group add-member checks group capacity with
 * two asynchronous calls, then opens the group-info screen with request 20, and that screen's
 * result finishes this activity. Any other mode returns the list as pickedIds at once.
 */
package cn.rongcloud.picker.portal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mivinia.common.router.From;
import com.mivinia.shougangtong.lib.AppSession;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.uniappplugin.UniAppModule;

import io.rong.imkit.utils.net.MineOkGoStringCallBack;
import io.rong.imkit.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 简洁的多选联系人入口,如果需要自定义的界面请另行实现
 */
public class SimpleContactMultiPickActivity extends ContactMultiPickActivity {
    /**
     * Saved on confirm and read later by the capacity check and by the request-20 result.
     */
    private List<String> checkedStaffIds;
    private int from;
    /**
     * Used for the over-limit toast during picking and as the prefix of the group-capacity
     * message.
     */
    private String overLimitPrompt;
    /**
     * Read only in add-member mode. startPickForResult puts no groupId, so a caller using that
     * mode supplies the extra itself.
     */
    private String groupId;

    /**
     * Of these extras, this class reads only "from" and "overLimitPrompt" in onCreate; the others
     * are read elsewhere in the class hierarchy.
     */
    public static void startPickForResult(Activity activity,
            int requestContact,
            ArrayList<String> initialPickedStaffIds,
            ArrayList<String> unPickableStaffIds,
            int maxPick,
            int checkSelf,
                                          String overLimitPrompt,int from) {
        Intent intent = new Intent(activity, SimpleContactMultiPickActivity.class);
        intent.putExtra("initialCheckedIds", initialPickedStaffIds);
        intent.putExtra("uncheckableIds", unPickableStaffIds);
        intent.putExtra("limit", maxPick);
        intent.putExtra("selfCheckFlag", checkSelf);
        intent.putExtra("overLimitPrompt", overLimitPrompt);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestContact);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20 is the group-info screen opened below. Any non-null data finishes with the
        // saved ids and the returned inviteDesc, whatever the result code; with null data the
        // picker stays open.
        if(requestCode==20){//设置群信息页面返回
            if(data!=null){
                Intent intent=new Intent();
                intent.putStringArrayListExtra("pickedIds", (ArrayList<String>) checkedStaffIds);
                intent.putExtra("invite_purpose",data.getStringExtra("inviteDesc"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClickConfirmButton(List<String> pickedStaffIds) {
        checkedStaffIds = pickedStaffIds;
        Intent intent = new Intent();
        // This intent is used only by the final else branch.
        intent.putStringArrayListExtra("pickedIds", (ArrayList<String>) pickedStaffIds);

        if(from==From.UNIAPP_SELECT_STAFF.getFrom()) {
            //处理数据为 userId1,userId2 返回给uniApp
            String selectUserIds = "";
            // The loop joins ids with commas and no trailing comma: [a, b, c] gives "a,b,c", and
            // an empty list gives "".
            for (int i = 0; i < pickedStaffIds.size(); i++) {
                if (i == pickedStaffIds.size() - 1) {
                    selectUserIds += pickedStaffIds.get(i);
                } else {
                    selectUserIds += pickedStaffIds.get(i) + ",";
                }
            }
            //选人完成后返回
            Intent toIntent = new Intent();
            toIntent.putExtra("selectedStaffIds", selectUserIds);
            setResult(RESULT_OK, toIntent);
            // Logs the joined ids under the UniAppModule tag.
            Log.e(UniAppModule.class.getSimpleName(), "0:" + selectUserIds);
            finish();
        }else if(from== From.GROUP_ADD_MEMBER.getFrom()){//群聊添加成员判断是否超过群人数上限
            //获取群成员数据
            LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();
            GroupTask.getInstance().getGroupMembersAsync(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    super.onFailOnUiThread(errorCode);
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                    // Stays null when the fetch returns null or no members; the capacity math
                    // below then counts 0 existing members.
                    ArrayList<String> memberIds=null;
                    if(groupMemberInfos!=null&&groupMemberInfos.size()>0){
                        memberIds=new ArrayList<>(groupMemberInfos.size());
                        for(GroupMemberInfo info:groupMemberInfos){
                            memberIds.add(info.getMemberId());
                        }
                    }

                    // Copied into an effectively final local so the inner callback can read it.
                    ArrayList<String> finalMemberIds = memberIds;
                    LoginManager.getInstance().fetchImGroupMaxCount(SimpleContactMultiPickActivity.this,
                            groupId, new MineOkGoStringCallBack(){
                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                    // On a server error the dialog closes and the message is shown
                                    // if it is not empty; the picker stays open.
                                    loadingDialog.dismiss();
                                    if(!TextUtils.isEmpty(error)){
                                        ToastUtils.showShort(error);
                                    }
                                }

                                @Override
                                public void onSuccess(String path, String result) {
                                    loadingDialog.dismiss();
                                    if(!TextUtils.isEmpty(result)){
                                        JSONObject jsonObject=JSON.parseObject(result);
                                        // If the reply is empty or has no maxCount, the dialog
                                        // closes and nothing else happens.
                                        if(jsonObject!=null&&jsonObject.containsKey("maxCount")){
                                            int maxCount=jsonObject.getIntValue("maxCount");
                                            // Example: maxCount 500 with 480 fetched members gives
                                            // 20. Picking 25 then shows the prompt followed by the
                                            // remaining count of 20, and the picker stays open.
                                            int canSelectCount=maxCount-(finalMemberIds!=null?finalMemberIds.size():0);
                                            if(checkedStaffIds!=null&&checkedStaffIds.size()>canSelectCount){
                                                Toast.makeText(SimpleContactMultiPickActivity.this,SimpleContactMultiPickActivity.this.overLimitPrompt+"，还可选择"+canSelectCount+"人",Toast.LENGTH_SHORT).show();
                                            }else{
                                                //获取本地缓存的群成员
                                                List<GroupMemberInfo> MembersFromDb = GroupTask.getInstance().getGroupMembersFromDb(groupId);
                                                //获取群成员数量上限
                                                int groupMaxNum = AppSession.getInstance().getMaxGroupMembers();
                                                Intent intentX =new Intent();
                                                ArrayList<String> members = new ArrayList<>();
                                                members.addAll(checkedStaffIds);
                                                intentX.setAction(getPackageName() + ".kit.ui.group.SetGroupInfoActivity");
                                                intentX.putStringArrayListExtra("groupMembers",members);
                                                // send_sms is true when picked plus locally cached
                                                // members exceed the session maximum. For example, 5
                                                // picked plus 498 cached against a maximum of 500
                                                // gives 503 > 500. This uses the database cache, not
                                                // the list fetched above.
                                                intentX.putExtra("send_sms", (checkedStaffIds.size()+MembersFromDb.size())>groupMaxNum);
                                                intentX.putExtra("groupId",groupId);
                                                intentX.putExtra("from","addMember");
                                                intentX.setPackage(getPackageName());
                                                // Its result returns through onActivityResult as
                                                // request 20.
                                                startActivityForResult(intentX,20);
                                            }
                                        }
                                    }
                                }

                            });

                }
            });
        }else {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Defaults to SIMPLE_CONTACT_MULTIPICK when the launcher set no mode, which leads to the
        // plain-return branch.
        from=intent.getIntExtra("from", From.SIMPLE_CONTACT_MULTIPICK.getFrom());
        overLimitPrompt=intent.getStringExtra("overLimitPrompt");
        if(from== From.GROUP_ADD_MEMBER.getFrom()){
            groupId=intent.getStringExtra("groupId");
        }
    }

    @Override
    public void onPickStaffOverMaxLimit(int maxLimitCount) {
        // With no custom prompt, the parent class handles the over-limit case.
        if(TextUtils.isEmpty(overLimitPrompt)){
            super.onPickStaffOverMaxLimit(maxLimitCount);
        }else{
            Toast.makeText(this, overLimitPrompt, Toast.LENGTH_SHORT).show();
        }
    }
}
