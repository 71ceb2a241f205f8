/*
 * Keeps a local favorites table, t_favorites, in step with the server's /fav endpoints and answers
 * reads from that table. Server writes (single add, batch add, single delete, batch delete) go
 * through the dispatcher's HTTP client. They change the local table only in their success
 * callbacks, so a failed request leaves local rows untouched. Reads, keyword searches and content
 * edits run against the local table inside runnables posted to the dispatcher's UI handler.
 * initialize must run before anything else, because it registers the message listener whose add
 * and delete notifications drive syncByIds and deleteByUids. onUserTypeAction performs the
 * version-based full sync.
 */
package com.mivinia.shougangtong.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.db.DatabaseHelper;
import com.mivinia.shougangtong.lib.db.VersionHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.message.UpdateStatusMessage;
import com.mivinia.shougangtong.lib.model.FavoritesContentInfo;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.model.UserType;
import com.mivinia.shougangtong.lib.model.internal.GsonBaseInfo;
import com.mivinia.shougangtong.lib.model.internal.InternalFavoritesListInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责收藏夹相关内容
 */

public class FavoritesTask extends ITask {
    private static final String PATH_FAVORITES_BASE = "/fav";
    /**
     * Takes a JSON body with an ids array. syncByIds uses it to pull favorites that were added
     * elsewhere.
     */
    private static final String PATH_IDS    = PATH_FAVORITES_BASE + "/ids";     // 根据Id批量获取收藏
    private static final String PATH_SEARCH = PATH_FAVORITES_BASE + "/search";          //批量根据关键字搜索收藏
    /**
     * The same path serves two requests: POST for a single add and DELETE with an ids parameter
     * for a batch delete.
     */
    private static final String PATH_FAVORITES = PATH_FAVORITES_BASE;           //新增一个收藏和批量删除收藏
    private static final String PATH_BATCH = PATH_FAVORITES_BASE + "/batch";      //批量新增收藏
    /**
     * Filled in with String.format. For example, the uid "abc" gives "/fav/abc".
     */
    private static final String PATH_ITEM = PATH_FAVORITES_BASE + "/%s";     //删除一个收藏
    /**
     * Takes a JSON body holding the last known version. fetchSinceVersion stores the version and
     * list that come back.
     */
    private static final String PATH_ALL = PATH_FAVORITES_BASE + "/all"; //拉取所有收藏

    // Instance
    private Context context2;

    /**
     * Returns the single shared instance, created the first time SingletonHolder is touched.
     */
    public static FavoritesTask getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class once, on first access, so INSTANCE is built lazily and
     * exactly once.
     */
    private static class SingletonHolder {
        private static FavoritesTask INSTANCE = new FavoritesTask();
    }

    /**
     * Private so that getInstance is the only way to obtain the task.
     */
    private FavoritesTask() {
    }

    /**
     * Pairs each message kind with a numeric code and its wire type string, for example RC:ImgMsg
     * with 3.
     */
    public enum FavoritesMessageType{
        // 文字消息
        MESSAGE_TYPE_TEXT(0, "RC:TxtMsg"),
        //语音消息
        MESSAGE_TYPE_VOICE(1, "RC:VcMsg"),
        //位置消息
        MESSAGE_TYPE_LOCATION(2, "RC:LBSMsg"),
        //图片消息
        MESSAGE_TYPE_IMAGE(3, "RC:ImgMsg"),
        //短小视频消息
        MESSAGE_TYPE_SIGHT(4, "RC:SightMsg"),
        //文件消息
        MESSAGE_TYPE_FILE(5, "RC:FileMsg"),
        //图文消息
        MESSAGE_TYPE_RICH_CONTENT(6, "RC:ImgTextMsg"),
        //自定义消息-链接调转
        MESSAGE_TYPE_CUSTOM_LINK(7, "Custom:LinkMsg"),
        //自定义消息-新闻链接
        MESSAGE_TYPE_CUSTOM_NEWS_LINK(8, "Custom:NewsLinkMsg");

           // 设置枚举的消息内容.
        FavoritesMessageType(int index, String messageType) {
            // Constructor assignments run after the field initializers below, so the defaults 1
            // and "" are always overwritten.
            this.value = index;
            this.name = messageType;
        }

        private int value = 1;

        private String name = "";

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan comparing name against every constant's type string. "RC:VcMsg" returns
         * true, and any string not in the table returns false.
         */
        public static boolean isDefined(String name){
            for(FavoritesMessageType c:FavoritesMessageType.values()){   
                if(name.equals(c.getName())){
                	return true;  
                }   
            }
            return false;
        }
        /**
         * Maps a wire type string back to its constant. Unknown strings fall back to
         * MESSAGE_TYPE_TEXT rather than null. For example, "Custom:LinkMsg" gives
         * MESSAGE_TYPE_CUSTOM_LINK and "RC:Other" gives MESSAGE_TYPE_TEXT.
         */
        public static FavoritesMessageType setValue(String messageType)  {
            for (FavoritesMessageType messageTypes : FavoritesMessageType.values()) {
                if (messageType.equals(messageTypes.getName())) {
                    return messageTypes;
                }
            }
            return MESSAGE_TYPE_TEXT;
        }
    };
    /**
     * Numeric source codes stored in the source_type column and sent as source_type in request
     * bodies.
     */
    public enum FavoritesSourceType{
        // 统一使用这个类型标识来源
        SOURCE_TYPE_PRIVATE(0, "private"),
        SOURCE_TYPE_GROUP(1, "group"),
        SOURCE_TYPE_MOMENT(2, "moment"),
        SOURCE_TYPE_PUBLIC_SERVICE(3, "app_public_service");

        // 设置枚举的消息内容.
        FavoritesSourceType(int index, String messageType) {
            this.value = index;
            this.name = messageType;
        }

        private int value = 1;

        private String name = "";

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches on the numeric code, not the name. Unmatched codes fall back to
         * SOURCE_TYPE_PRIVATE: 3 gives SOURCE_TYPE_PUBLIC_SERVICE, and 9 gives
         * SOURCE_TYPE_PRIVATE.
         */
        public static FavoritesSourceType setValue(int messageTypeNumber) {
            for (FavoritesSourceType messageTypes : FavoritesSourceType.values()) {
                if (messageTypeNumber == messageTypes.getValue()) {
                    return messageTypes;
                }
            }
            return SOURCE_TYPE_PRIVATE;
        }
    };
    @Override
    protected void initialize(Context context, TaskDispatcher taskDispatcher) {
        // The parent setup runs first so that getTaskDispatcher is usable by the listener's
        // callbacks.
        super.initialize(context, taskDispatcher);
        this.context2 = context;

        // 处理stateChange
        RongCloudManager.getInstance().addMessageListener(new RongCloudManager.MessageReceiveListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                // Only UpdateStatusMessage content is handled here; every other message returns
                // false below.
                if (message.getContent() instanceof UpdateStatusMessage) {
                    UpdateStatusMessage updateStatusMessage = (UpdateStatusMessage)message.getContent();
                    switch (updateStatusMessage.getCommandType()){
                        case Fav_Content:
                            // An add notification only carries ids, so the full records are
                            // fetched from the server with syncByIds. A delete needs no request
                            // and removes the rows locally with deleteByUids.
                            if(UpdateStatusMessage.OperationType.FAVORITES_ADD.equals(updateStatusMessage.getOperationType())){
                                List<String> ids = updateStatusMessage.getIdList();
                                syncByIds(ids);
                            }else if(UpdateStatusMessage.OperationType.FAVORITES_DELETE.equals(updateStatusMessage.getOperationType())){
                                List<String> ids = updateStatusMessage.getIdList();
                                deleteByUids(ids);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returns true for every UpdateStatusMessage, including ones whose command
                    // type is not Fav_Content and were therefore ignored.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 新增一个收藏
     * @param favoritesInfo
     * @param callback
     */
    public void addFavorite(final FavoritesInfo favoritesInfo, final SimpleResultCallback<InternalFavoritesListInfo> callback){
        // The body is a flat object with scope, type and search_content, plus a nested fav_content
        // object for the message-level fields.
        JSONObject json = new JSONObject();

        try {
            json.put("scope", favoritesInfo.getScope());
            json.put("type", favoritesInfo.getType());
            json.put("search_content", favoritesInfo.getSearchContent());

            JSONObject favContentJson = new JSONObject();
            favContentJson.put("sender_id",favoritesInfo.getFavoritesContentInfo().getSenderId());
            favContentJson.put("source_type",favoritesInfo.getFavoritesContentInfo().getSourceType());
            favContentJson.put("target_id",favoritesInfo.getFavoritesContentInfo().getTargetId());
            favContentJson.put("content_id",favoritesInfo.getFavoritesContentInfo().getContentId());
            favContentJson.put("url",favoritesInfo.getFavoritesContentInfo().getUrl());
            favContentJson.put("content",favoritesInfo.getFavoritesContentInfo().getContent());

            // JSON errors are swallowed by the catch below, so a partly built body would still be
            // posted.
            json.put("fav_content", favContentJson);
        } catch (Exception ignored) {
        }

        // 最终返回的是一个数组
        HttpClientHelper.Callback<InternalFavoritesListInfo> onSuccess = new HttpClientHelper.Callback<InternalFavoritesListInfo>() {
            @Override
            public void onSuccess(InternalFavoritesListInfo result) {
                // The server returns a list even for a single add. The first element supplies the
                // server-assigned uid and update date, which are copied onto the caller's object
                // before it is written locally.
                favoritesInfo.setUid(result.getFavoritesList().get(0).getUid());
                favoritesInfo.setUpdateDate(result.getFavoritesList().get(0).getUpdateDate());
                List<FavoritesInfo> favoritesList = new ArrayList<>();
                favoritesList.add(favoritesInfo);
                // saveFavorites takes a list, so the single item is wrapped. The create date is
                // bound as whatever favoritesInfo already holds.
                saveFavorites(favoritesList);

                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        };

        getTaskDispatcher().getHttpClient().post(PATH_FAVORITES, json.toString(), onSuccess);
    }

    /**
     * 批量新增收藏
     * @param favoritesList
     * @param callback
     */
    public void addFavorites(final List<FavoritesInfo> favoritesList, final SimpleResultCallback<InternalFavoritesListInfo> callback) {
        // An empty or null list returns at once, with no request and no callback.
        if (null == favoritesList || favoritesList.size() == 0) {
            return;
        }

        JSONObject json = new JSONObject();
        JSONArray favContents = new JSONArray();

        try {
            // Each entry becomes one object in fav_contents, with the same shape as the single-add
            // body.
            for (int i = 0; i < favoritesList.size(); i++) {
                FavoritesInfo info = favoritesList.get(i);
                JSONObject jObj = new JSONObject();
                jObj.put("scope", info.getScope());
                jObj.put("type",info.getType());
                jObj.put("search_content", info.getSearchContent());

                // baseContent
                JSONObject child = new JSONObject();
                child.put("sender_id", info.getFavoritesContentInfo().getSenderId());
                child.put("source_type", info.getFavoritesContentInfo().getSourceType());
                child.put("target_id", info.getFavoritesContentInfo().getTargetId());
                child.put("content_id", info.getFavoritesContentInfo().getContentId());
                child.put("url",info.getFavoritesContentInfo().getUrl());
                child.put("content", info.getFavoritesContentInfo().getContent());

                jObj.put("fav_content", child);

                favContents.put(jObj);
            }

            json.put("fav_contents", favContents);
        } catch (Exception ignored) {
        }

        // 最终返回的是一个数组
        HttpClientHelper.Callback<InternalFavoritesListInfo> onSuccess = new HttpClientHelper.Callback<InternalFavoritesListInfo>() {
            @Override
            public void onSuccess(InternalFavoritesListInfo result) {
                // If the server sends no list, nothing is saved and the callback is not called.
                List<FavoritesInfo> resultInfo = result.getFavoritesList();
                if (resultInfo != null) {
                    boolean isEquals=false;
                    // Results are matched to inputs by content id, comparing every result against
                    // every input. For example, a result with content id "c1" and uid "u9" sets
                    // uid "u9" on every input whose content id is "c1". If several results share a
                    // content id, the later one wins. Inputs with no match keep the uid they came
                    // with.
                    for(int i=0;i<resultInfo.size();i++){
                        for(int j=0;j<favoritesList.size();j++){
                            isEquals=resultInfo.get(i).getContentId().equals(favoritesList.get(j).getFavoritesContentInfo().getContentId());
                            if(isEquals) {
                                favoritesList.get(j).setUid(resultInfo.get(i).getUid());
                                favoritesList.get(j).setUpdateDate(resultInfo.get(i).getUpdateDate());
                            }

                        }
                    }

                    // The whole input list is written, not the server list, so locally held fields
                    // such as content reach the table.
                    saveFavorites(favoritesList);

                    if (null != callback) {
                        callback.onSuccess(result);
                    }

                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        };

        getTaskDispatcher().getHttpClient().post(PATH_BATCH, json.toString(), onSuccess);
    }

    /**
     * Rewrites only the content column for one uid. If no row has that uid, nothing changes.
     */
    private void updateContentInDb(String uid, String content){
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("content",content);

        database.update("t_favorites", cv, "uid=?", new String[]{uid});
    }

    /**
     * 根据uid删除一个收藏
     * @param favoritesId
     * @param callback
     */
    public void deleteFavorite(final String favoritesId, final BooleanCallback callback){
        // The uid is placed directly into the path; for example, "abc" becomes DELETE /fav/abc.
        String deletePath = String.format(PATH_ITEM, favoritesId);

        HttpClientHelper.Callback<GsonBaseInfo> onSuccess = new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // The local row is removed only after the server confirms the delete.
                List<String> removeUids = new ArrayList<>();
                removeUids.add(favoritesId);
                deleteByUids(removeUids);
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        };

        getTaskDispatcher().getHttpClient().delete(deletePath, onSuccess);
    }

    /**
     * 批量删除收藏
     * @param favoritesIds   要删除的收藏夹的ids
     * @param callback
     */
    public void deleteFavorites(final List<String> favoritesIds, final BooleanCallback callback){
        HashMap<String, Object> param = new HashMap<>();
        // The id list goes as a request parameter of the DELETE rather than as a JSON body.
        param.put("ids", favoritesIds);


        HttpClientHelper.Callback<GsonBaseInfo> onSuccess = new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo result) {
                // A null or empty favoritesIds list makes deleteByUids return without touching the
                // table.
                deleteByUids(favoritesIds);
                if (null != callback) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        };

        getTaskDispatcher().getHttpClient().delete(PATH_FAVORITES, param, onSuccess);
    }

    /**
     * Empties the whole local table inside one transaction. The favorites version stored through
     * VersionHelper is not touched here.
     */
    public void clearAll(){
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();

        database.beginTransaction();

        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ");
        deleteSql.append("t_favorites");

        StatementWrapper statement = database.compileStatement(deleteSql.toString());

        statement.execute();
        statement.close();

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 按照id获取收藏列表,在收到收藏新增状态后进行拉取
     * @param ids
     */
    public void syncByIds(List<String> ids){
    	// A null or empty list returns without a request.
    	if (null == ids || ids.size() == 0) {
            return;
        }

        JSONObject json = new JSONObject();

        try {
            JSONArray idArray = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                idArray.put(id);
            }
            json.put("ids", idArray);
        } catch (Exception ignored) {
        }

        // Failures are ignored, so the local table simply stays without the new items. On success
        // saveFavorites returns early if the list is null.
        HttpClientHelper.Callback<InternalFavoritesListInfo> onSuccess = new HttpClientHelper.Callback<InternalFavoritesListInfo>() {
            @Override
            public void onSuccess(InternalFavoritesListInfo result) {
                saveFavorites(result.getFavoritesList());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {

            }
        };

        getTaskDispatcher().getHttpClient().post(PATH_IDS, json.toString(), onSuccess);
    }

    /**
     * 按照类型获取本地缓存收藏列表
     * @param types 类型
     */
    public void getFavoritesByTypes(final List<String> types,final SimpleResultCallback<List<FavoritesInfo>> callback){
        // A bad argument is reported synchronously, before anything is posted, and only when a
        // callback exists.
        if(null == types || types.size() == 0)
        {
            if(null != callback)
            {
                callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            }

            return;
        }
        //主线程中执行
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The local query runs only when there is a callback to receive the result.
                if (null != callback) {
                    List<FavoritesInfo> infos = queryByTypes(types);
                    callback.onSuccess(infos);
                }
            }
        });
    }

    /**
     * Builds an IN clause with one bound placeholder per type. For example, types ["1","3"] give
     * "t_favorites.type IN (?,?)" with args ["1","3"]. The result is ordered newest update_dt
     * first. The publish_id column maps back to senderId.
     */
    private List<FavoritesInfo> queryByTypes(List<String> types){
        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();

        // type
        String typeClause = placeholders(types.size());
        String[] typeArgs = new String[types.size()];
        for (int i = 0; i < types.size(); ++ i) {
            typeArgs[i] = String.valueOf(types.get(i));
        }

        StringBuilder querySql=new StringBuilder();
        querySql.append("SELECT ").append("*");
        querySql.append(" FROM ").append("t_favorites");
        querySql.append(" WHERE ").append("t_favorites.type" + " IN " + typeClause);
        querySql.append(" ORDER BY "+"t_favorites.update_dt"+" DESC");

        Cursor cursor = database.rawQuery(querySql.toString(), typeArgs);
        List<FavoritesInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            FavoritesInfo info = new FavoritesInfo();
            FavoritesContentInfo content = new FavoritesContentInfo();
            info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            content.setSenderId(cursor.getString(cursor.getColumnIndex("publish_id")));
            content.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
            content.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
            content.setContent(cursor.getString(cursor.getColumnIndex("content")));
            content.setSourceType(cursor.getInt(cursor.getColumnIndex("source_type")));
            info.setFavoritesContentInfo(content);
            info.setSearchContent(cursor.getString(cursor.getColumnIndex("search_content")));
            info.setScope(cursor.getString(cursor.getColumnIndex("scope")));
            info.setType(cursor.getString(cursor.getColumnIndex("type")));
            info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
            info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));

            list.add(info);
        }

        cursor.close();
        return list;
    }

    /**
     * A null list is ignored; an empty list opens and commits an empty transaction.
     */
    private void saveFavorites(List<FavoritesInfo> favoritesList){
    	if (null == favoritesList) {
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();
        database.beginTransaction();

        StringBuilder stringBuilder = new StringBuilder();
        // INSERT OR REPLACE means that a row conflicting on a uniqueness constraint is replaced
        // instead of making the insert fail. This lets a re-synced favorite overwrite its older
        // copy.
        stringBuilder.append("INSERT OR REPLACE INTO ")
                .append("t_favorites")
                .append("(")
                .append("uid").append(", ")
                .append("publish_id").append(", ")
                .append("target_id").append(", ")
                .append("content_id").append(", ")
                .append("content").append(", ")
                .append("search_content").append(", ")
                .append("scope").append(", ")
                .append("type").append(", ")
                .append("source_type").append(", ")
                .append("create_dt").append(", ")
                .append("update_dt")
                .append(")")
                .append(" VALUES")
                .append("(")
                .append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?")
                .append(")");

        // One compiled statement is reused for every row. clearBindings resets it between rows so
        // no value leaks from the previous item.
        StatementWrapper statement = database.compileStatement(stringBuilder.toString());
        try {
            for (FavoritesInfo info: favoritesList) {
                statement.clearBindings();

                // The bind indexes 1 to 11 follow the column list above. senderId is stored in
                // publish_id.
                statement.bindString(1, info.getUid());
                statement.bindString(2, info.getFavoritesContentInfo().getSenderId());
                statement.bindString(3, info.getFavoritesContentInfo().getTargetId());
                statement.bindString(4, info.getFavoritesContentInfo().getContentId());
                statement.bindString(5, info.getFavoritesContentInfo().getContent());
                statement.bindString(6, info.getSearchContent());
                statement.bindString(7, info.getScope());
                statement.bindString(8, info.getType());
                statement.bindLong(9, info.getFavoritesContentInfo().getSourceType());
                statement.bindLong(10, info.getCreateDate());
                statement.bindLong(11, info.getUpdateDate());

                statement.executeInsert();
            }

            // This is reached only if every insert succeeded. If any bind or insert throws,
            // endTransaction in the finally block rolls the whole batch back, and the statement is
            // still closed.
            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
        }
    }

    /**
     * Deletes every row whose uid is in the list with a single statement. For example, ["u1","u2"]
     * gives "DELETE FROM t_favorites WHERE uid IN (?,?)".
     */
    private void deleteByUids(List<String> uids){
        if (null == uids || uids.size() == 0) {
            return;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getWritableDatabase();

        // uids
        String uidClause = placeholders(uids.size());

        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ");
        deleteSql.append("t_favorites");
        deleteSql.append(" WHERE ").append("uid").append(" IN ").append(uidClause);
        database.beginTransaction();

        StatementWrapper statement = database.compileStatement(deleteSql.toString());
        for (int i = 0; i < uids.size(); ++ i) {
            // SQL bind positions start at 1, hence i + 1.
            statement.bindString(i + 1, String.valueOf(uids.get(i)));
        }
        statement.execute();
        statement.close();

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Builds a parenthesised, comma-separated list of count question marks. For example, 3 gives
     * "(?,?,?)" and 0 gives "()".
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < count; ++ i) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        return builder.append(")").toString();
    }

    /**
     * Asks /fav/all for changes since the given version.
     */
    private void fetchSinceVersion(final long version, final ResultCallback<List<FavoritesInfo>> callback) {

        JSONObject json = new JSONObject();

        try {
            json.put("version",version);
        } catch (Exception ignored) {
        }

        HttpClientHelper.Callback<InternalFavoritesListInfo> onSuccess = new HttpClientHelper.Callback<InternalFavoritesListInfo>() {
            @Override
            public void onSuccess(InternalFavoritesListInfo result) {
                if(result != null){
                    // The returned version is written before the returned rows are saved.
                    VersionHelper.setVersion(getTaskDispatcher().getDbHelper(),VersionHelper.ServiceType.FAVORITES, result.getVersion());
                    saveFavorites(result.getFavoritesList());
                }
                if (null != callback) {
                    // The callback receives the server list, or null when the result object itself
                    // was null.
                    callback.onSuccess(result != null ? result.getFavoritesList() : null);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (null != callback) {
                    callback.onFail(errorCode);
                }
            }
        };

        getTaskDispatcher().getHttpClient().post(PATH_ALL, json.toString(), onSuccess);
    }
    /**
     * 获取收藏分页列表
     */
    public void getFavoritesPage(final int limit,final int offset,final SimpleResultCallback<List<FavoritesInfo>> callback){
        // Unlike getFavoritesByTypes, the query runs even when callback is null, and limit and
        // offset are not checked.
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                List<FavoritesInfo> infos = queryPage(limit, offset);
                if (null != callback) {
                    callback.onSuccess(infos);
                }
            }
        });
    }

    /**
     *  分页查询
     * */

    private List<FavoritesInfo> queryPage(int limit,int offset){
        // Newest update_dt first, with LIMIT and OFFSET bound as strings. For example, limit 20
        // and offset 40 return the 41st to 60th most recently updated rows.
        StringBuilder querySql=new StringBuilder();
        querySql.append("SELECT * FROM ");
        querySql.append("t_favorites");
        querySql.append(" ORDER BY "+"update_dt"+" DESC");
        querySql.append(" LIMIT ? OFFSET ?");
        // Reads through the readable database, whereas queryByTypes uses the writable one.
        Cursor cursor = getTaskDispatcher().getDbHelper().getReadableDatabase().rawQuery(querySql.toString(), new String[]{String.valueOf(limit), String.valueOf(offset)});
        List<FavoritesInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            FavoritesInfo info = new FavoritesInfo();
            FavoritesContentInfo content = new FavoritesContentInfo();
            info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            content.setSenderId(cursor.getString(cursor.getColumnIndex("publish_id")));
            content.setTargetId(cursor.getString(cursor.getColumnIndex("target_id")));
            content.setContentId(cursor.getString(cursor.getColumnIndex("content_id")));
            content.setContent(cursor.getString(cursor.getColumnIndex("content")));
            content.setSourceType(cursor.getInt(cursor.getColumnIndex("source_type")));
            info.setFavoritesContentInfo(content);
            info.setSearchContent(cursor.getString(cursor.getColumnIndex("search_content")));
            info.setScope(cursor.getString(cursor.getColumnIndex("scope")));
            info.setType(cursor.getString(cursor.getColumnIndex("type")));
            info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
            info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));

            list.add(info);
        }

        cursor.close();
        return list;
    }

    @Override
    protected void onUserTypeAction(UserType userType, final TaskCallback callback) {
        // Parent handling runs first; the favorites sync follows.
        super.onUserTypeAction(userType, callback);
        //同步收藏列表,获取版本，根据版本号向服务器请求获取收藏列表
        final long version = VersionHelper.getVersion(getTaskDispatcher().getDbHelper(), VersionHelper.ServiceType.FAVORITES);
        // The version read before the fetch is the one reported to onSyncResult, on both success
        // and failure, not the newer version stored by fetchSinceVersion.
        fetchSinceVersion(version, new ResultCallback<List<FavoritesInfo>>() {
            @Override
            public void onSuccess(List<FavoritesInfo> favoritesInfos) {
                getTaskDispatcher().onSyncResult(callback,FavoritesTask.this,version, RceErrorCode.SUCCESS);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                getTaskDispatcher().onSyncResult(callback,FavoritesTask.this,version, errorCode);
            }
        });
    }

    /**
     * 这个需异步调用
     * @param content
     * @param types
     * @return
     */
    private List<FavoritesInfo> searchLocal(String content, List<String> types) {
        List<FavoritesInfo> list = new ArrayList<>();
        // An empty keyword, or one that DatabaseHelper.escapeLike reduces to empty, yields an
        // empty list without a query.
        if (TextUtils.isEmpty(content)) {
            return list;
        }

        content = DatabaseHelper.escapeLike(content);
        if (TextUtils.isEmpty(content)) {
            return list;
        }

        DatabaseWrapper database = getTaskDispatcher().getDbHelper().getReadableDatabase();

        String sql;

        // type
        String typeClause = "AND t_favorites.type IN " + placeholders(types.size());
        // Arguments are the type list repeated four times, one copy per branch. For example, types
        // ["a","b"] give eight args a,b,a,b,a,b,a,b, because i % 2 cycles through the list.
        String[] typeArgs = new String[types.size() * 4];
        for (int i = 0; i < typeArgs.length; ++ i) {
            typeArgs[i] = String.valueOf(types.get(i % types.size()));
        }

        // search content
        sql = "SELECT t_favorites.uid, t_favorites.publish_id, t_favorites.target_id, t_favorites.content_id, t_favorites.content, t_favorites.search_content, t_favorites.scope, "
                + "t_favorites.type, t_favorites.source_type, t_favorites.create_dt, t_favorites.update_dt \n"
                + " FROM t_favorites WHERE t_favorites.search_content LIKE '%" + content + "%' ESCAPE '/' "
                + typeClause + " UNION \n" +
                // search contact name
                "SELECT t_favorites.uid, t_favorites.publish_id, t_favorites.target_id, t_favorites.content_id, t_favorites.content, t_favorites.search_content, t_favorites.scope, "
                + "t_favorites.type, t_favorites.source_type, t_favorites.create_dt, t_favorites.update_dt \n"
                + " FROM t_favorites INNER JOIN t_staff ON t_staff.name LIKE '%" + content + "%' ESCAPE '/' WHERE t_favorites.publish_id = t_staff.uid "
                + typeClause + " UNION \n"
                // search group name
                + "SELECT t_favorites.uid, t_favorites.publish_id, t_favorites.target_id, t_favorites.content_id, t_favorites.content, t_favorites.search_content, t_favorites.scope, "
                + "t_favorites.type, t_favorites.source_type, t_favorites.create_dt, t_favorites.update_dt \n"
                + " FROM t_favorites INNER JOIN t_group ON t_group.name LIKE '%" + content + "%' ESCAPE '/' WHERE t_favorites.target_id = t_group.uid "
                + typeClause + " UNION \n"
                // search public service name
                + "SELECT t_favorites.uid, t_favorites.publish_id, t_favorites.target_id, t_favorites.content_id, t_favorites.content, t_favorites.search_content, t_favorites.scope, "
                + "t_favorites.type, t_favorites.source_type, t_favorites.create_dt, t_favorites.update_dt \n"
                + " FROM t_favorites INNER JOIN t_public_service ON t_public_service.name LIKE '%" + content + "%' ESCAPE '/' WHERE t_favorites.target_id = t_public_service.uid  "
                + typeClause + " \n ORDER BY t_favorites.update_dt DESC";

        Cursor cursor= database.rawQuery(sql, typeArgs);

        if (cursor.moveToFirst()) {
            do {
                FavoritesInfo info = new FavoritesInfo();
                FavoritesContentInfo contentInfo = new FavoritesContentInfo();
                // Columns are read by position, so these indexes must stay in the order of the
                // SELECT list above (uid at 0 through update_dt at 10).
                info.setUid(cursor.getString(0));
                contentInfo.setSenderId(cursor.getString(1));
                contentInfo.setTargetId(cursor.getString(2));
                contentInfo.setContentId(cursor.getString(3));
                contentInfo.setContent(cursor.getString(4));
                info.setFavoritesContentInfo(contentInfo);
                info.setSearchContent(cursor.getString(5));
                info.setScope(cursor.getString(6));
                info.setType(cursor.getString(7));
                contentInfo.setSourceType(cursor.getInt(8));
                info.setCreateDate(cursor.getLong(9));
                info.setUpdateDate(cursor.getLong(10));

                list.add(info);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }
    /**
     * 根据关键字搜索收藏
     * @param keyword 关键字
     * @param types 类型
     */
    public void searchFavorites(final String keyword,final List<String> types,final  SimpleResultCallback<List<FavoritesInfo>> callback){
        // An empty keyword fails with ARGUMENT_ERROR only when a callback is given.
        if(TextUtils.isEmpty(keyword) && null != callback) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        //主线程中执行
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // The search runs only when a callback is present.
                if (null != callback) {
                    List<FavoritesInfo> searchInfos = searchLocal(keyword, types);
                    callback.onSuccess(searchInfos);
                }
            }
        });
    }

    /**
     * The update is posted to the UI handler rather than run on the calling thread. It reports
     * nothing back to the caller.
     */
    public void updateContent(final String uid,final String newContent){
        //主线程中执行
        getTaskDispatcher().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                updateContentInDb(uid,newContent);
            }
        });
    }
}
