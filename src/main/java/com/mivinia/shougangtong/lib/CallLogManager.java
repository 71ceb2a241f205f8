/*
 * Keeps a call history in the per-user database and looks up device contacts by phone number. The
 * call-log reads and writes are posted to the dispatcher's background handler. insertCallLog adds
 * a detail row and then writes a summary row for a member-derived uid that points at it.
 * queryCallLogs joins the two tables back into session objects, and deleteCallLog removes both by
 * that uid. Each database method first checks that the database exists and returns silently if it
 * does not. Contact lookups go through the platform contacts provider with an AsyncQueryHandler,
 * so setContext must be called first.
 */
package com.mivinia.shougangtong.lib;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.mivinia.shougangtong.lib.calllog.CallLogEntry;
import com.mivinia.shougangtong.lib.calllog.CallSessionInfo;
import com.mivinia.shougangtong.lib.calllog.CallStatus;
import com.mivinia.shougangtong.lib.calllog.CallType;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.db.sql.StatementWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;
import com.mivinia.shougangtong.lib.model.Event;

import io.rong.imlib.common.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CallLogManager extends ITask {
    private static final String TAG = "e";

    /**
     * Holder-class singleton: the JVM initializes INSTANCE once, on the first getInstance call,
     * without explicit locking.
     */
    private static class InstanceHolder {
        static CallLogManager INSTANCE = new CallLogManager();
    }

    public static CallLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The per-user database (null before login) and the background thread the queries run on.
     */
    private final DbAccess dbHelper = new DbAccess();

    /**
     * Thin view over the task dispatcher's database helper and background handler. getDatabase
     * returns this only when a helper exists, so callers null-check it before touching the
     * database.
     */
    private class DbAccess {
        DbAccess getDatabase() {
            return getTaskDispatcher().getDbHelper() == null ? null : this;
        }

        DatabaseWrapper getCipherDatabase() {
            return getTaskDispatcher().getDbHelper().getWritableDatabase();
        }

        android.os.Handler getDbHandler() {
            return getTaskDispatcher().getBgHandler();
        }
    }

    private CallLogManager() {
        super();
    }

    /**
     * Stores the context whose content resolver queryContactsByNumbers uses, so it must be set
     * before any contact lookup.
     */
    public static void setContext(Context context) {
    	InstanceHolder.INSTANCE.context = context;
    }
        
    /**
     * Derives the call-log key from all member ids plus any invited ids. They are sorted first so
     * the same group gives the same key in any order: members [b, a] and [a, b] both pass [a, b]
     * to the hash.
     */
    private String buildUid(final CallSessionInfo callSession) {
    	ArrayList<String> allMemberId = new ArrayList<>();
    	allMemberId.addAll(callSession.getMemberIds());
    	if (callSession.getInvitedIds() != null
                && callSession.getInvitedIds().size() > 0) {
    		allMemberId.addAll(callSession.getInvitedIds());
    	}
    	Collections.sort(allMemberId);
    	String[] params = allMemberId.toArray(new String[allMemberId.size()]);
    	return DeviceUtils.ShortMD5(params);
    }
    
    /**
     * Reads every call-log summary with its linked detail, newest start time first, on the
     * background thread. It hands the list to callback.onSuccess from that thread. If the database
     * is missing, the callback is not called at all.
     */
    public void queryCallLogs(final SimpleResultCallback<List<CallSessionInfo>> callback) {
        if(dbHelper.getDatabase() == null) {
            LogHelper.logVerbose(TAG, "getCallLogList db is not init");
            return;
        }
        dbHelper.getDbHandler().post(new Runnable() {

            @Override
            public void run() {

                DatabaseWrapper sd = dbHelper.getDatabase().getCipherDatabase();
                
			    // The LEFT JOIN keeps summaries whose detail row is missing, with NULL type,
			    // status and time columns. The column order fixes the cursor indices read below.
			    String sql = "SELECT t_call_log.uid, \n"
					+ "t_call_log.initiator, \n" 
					+ "t_call_log.participant_ids, \n"
					+ "t_call_log.participant_numbers, \n"
					+ "t_call_log.portrait_url, \n"
					+ "t_call_log_detail.call_type, \n"
					+ "t_call_log_detail.call_status, \n" + "t_call_log_detail.start_time \n"
					+ "FROM t_call_log \n" 
					+ "LEFT JOIN t_call_log_detail ON t_call_log.detail_id = t_call_log_detail._id \n"
					+ "ORDER BY t_call_log_detail.start_time DESC";

                Cursor cursor = sd.rawQuery(sql, new String[0]);

                List<CallSessionInfo> logInfos = new ArrayList<CallSessionInfo>();
                /* 遍历每一行，cursor.getString()获取第columnIndex列的数据 */
                while (cursor.moveToNext()) {
                	CallSessionInfo callLogInfo = new CallSessionInfo();
                    callLogInfo.setCallId(cursor.getString(0));
                    callLogInfo.setHostId(cursor.getString(1));
                    
                    // insertCallLog joins the ids with ';;;'. A NULL column leaves the member list
                    // unset rather than empty.
                    final String participant_ids = cursor.getString(2);
                    if (participant_ids != null) {
                    	callLogInfo.setMemberIds(Arrays.asList(participant_ids.split(";;;")));
                    }
                    final String participant_numbers = cursor.getString(3);
                    if (participant_numbers != null) {
                    	callLogInfo.setInvitedIds(Arrays.asList(participant_numbers.split(";;;")));
                    }

                    callLogInfo.setRoomName(cursor.getString(4));
                    callLogInfo.setCallType(CallType.valueOf(cursor.getInt(5)));
                    callLogInfo.setCallStatus(CallStatus.valueOf(cursor.getInt(6)));
                    callLogInfo.setStartTime(cursor.getLong(7));
                    logInfos.add(callLogInfo);
                }
                
                cursor.close();
                if(callback != null) {
                    callback.onSuccess(logInfos);
                }
            }
        });
    }

    /**
     * Records one call on the background thread. It adds a detail row, then writes the summary row
     * for the session's uid pointing at that detail, and finally posts CallLogUpdateEvent. Nothing
     * is written if the database is missing.
     */
    public void insertCallLog(final CallSessionInfo callSession, final CallLogEntry callLogEntry) {
        
        if(dbHelper.getDatabase() == null) {
            LogHelper.logVerbose(TAG, "insertCallLog db is not init");
            return;
        }
        dbHelper.getDbHandler().post(new Runnable() {

            @Override
            public void run() {
            	
            	final String uid = buildUid(callSession);
                DatabaseWrapper sd = dbHelper.getDatabase().getCipherDatabase();
                
                // INSERT OR REPLACE below writes every column of the summary row, so any portrait
                // already stored for this uid is read here and bound again. The first non-null
                // value found is kept.
                Cursor cursor = sd.rawQuery("SELECT t_call_log.portrait_url" +
                        " FROM t_call_log WHERE uid = ?;", new String[] {uid});
                
                String portraitUrl = null;
                while (cursor.moveToNext()) {
                	portraitUrl = cursor.getString(0);
                	if(portraitUrl != null) {
                		break;
                	}
                }
                cursor.close();
                
                String insertDetailSql = "INSERT INTO "
                        + "t_call_log_detail"
                        + "(uid, call_type, call_status, start_time, duration) VALUES (?, ?, ?, ?, ?)";
                String insertLogSql = "INSERT OR REPLACE INTO "
                        + "t_call_log"
                        + "(uid, initiator, participant_ids, participant_numbers, portrait_url, detail_id) VALUES (?, ?, ?, ?, ?, ?)";
                // Both inserts share one transaction, so a detail row and the summary pointing at
                // it are committed together.
                sd.beginTransaction();
                StatementWrapper stat = sd.compileStatement(insertDetailSql);
                stat.bindString(1, uid);
                stat.bindLong(2, callLogEntry.getCallType().getValue());
                stat.bindLong(3, callLogEntry.getCallStatus().getValue());
                stat.bindLong(4, callLogEntry.getStartTime());
                stat.bindLong(5, callLogEntry.getDuration());
                // The new detail row id becomes the summary's detail_id, so the summary joins to
                // the last recorded call for this group.
                final long detailId = stat.executeInsert();
                stat.clearBindings();
                stat.close();
                
                stat = sd.compileStatement(insertLogSql);
                stat.bindString(1, uid);
                stat.bindString(2, callSession.getHostId());
                
                String participant_ids = null;
                if(callSession.getMemberIds() != null && callSession.getMemberIds().size() > 0) {
                	StringBuilder tmpBuilder = new StringBuilder();
                	Iterator<String> memberIds = callSession.getMemberIds().iterator();  
                    while (memberIds.hasNext()) {  
                    	tmpBuilder.append(memberIds.next());
                    	tmpBuilder.append(";;;");
                    }
                    participant_ids = tmpBuilder.toString();
                    // Drops the trailing separator: [a, b] builds 'a;;;b;;;' and keeps 'a;;;b'.
                    participant_ids = participant_ids.substring(0, participant_ids.length() - 3);
                }
                // Parameters left unbound are NULL in SQLite, so an empty member list stores NULL
                // rather than an empty string. The same holds for numbers and portrait below.
                if (participant_ids != null) {
                	stat.bindString(3, participant_ids);
                }
                
                if(callSession.getInvitedIds() != null
                        && callSession.getInvitedIds().size() > 0) {
                    StringBuilder tmpBuilder = new StringBuilder();
                    Iterator<String> numbers = callSession.getInvitedIds().iterator();
                    while (numbers.hasNext()) {
                        tmpBuilder.append(numbers.next());
                        tmpBuilder.append(";;;");
                    }
                    String participant_numbers = tmpBuilder.toString();
                    participant_numbers = participant_numbers.substring(0, participant_numbers
                            .length() - 3);
                    stat.bindString(4, participant_numbers);
                }

                if(portraitUrl != null) {
                	stat.bindString(5, portraitUrl);
                }
                stat.bindLong(6, detailId);
                stat.executeInsert();
                stat.close();
                sd.setTransactionSuccessful();
                sd.endTransaction();
                EventBus.getDefault().post(new Event.CallLogUpdateEvent());
            }
        });
    }
    
    /**
     * Sets the portrait of the summary rows with this uid in a background transaction. Unlike
     * insert and delete it posts no update event, and a uid with no row changes nothing.
     */
    public void updateCallLogPortrait(final String uid, final String portraitUrl) {
        
        if(dbHelper.getDatabase() == null) {
            LogHelper.logVerbose(TAG, "updateCallLogPortrait db is not init");
            return;
        }
        dbHelper.getDbHandler().post(new Runnable() {

            @Override
            public void run() {
                DatabaseWrapper sd = dbHelper.getDatabase().getCipherDatabase();
                String insertLogSql = "UPDATE "
                        + "t_call_log"
                        + " SET portrait_url = ?  where uid = ? ";
                
                sd.beginTransaction();
                StatementWrapper stat = sd.compileStatement(insertLogSql);
                stat.bindString(1, portraitUrl);
                stat.bindString(2, uid);
                stat.executeUpdateDelete();
                stat.close();
                sd.setTransactionSuccessful();
                sd.endTransaction();
            }
        });
    }

	/**
	 * Deletes the summary and every detail row for the session. It uses getCallId as the uid,
	 * which matches sessions read by queryCallLogs, where the call id is filled from the uid
	 * column. Both deletes run in one transaction, then CallLogUpdateEvent is posted.
	 */
	public void deleteCallLog(final CallSessionInfo callSession) {
    	if(dbHelper.getDatabase() == null) {
    		LogHelper.logVerbose(TAG, "deleteCallLog db is not init");
    		return;
    	}
    	dbHelper.getDbHandler().post(new Runnable() {
    		
    		@Override
    		public void run() {
    			DatabaseWrapper sd = dbHelper.getDatabase().getCipherDatabase();
    			String sqlLog = "DELETE FROM "
    				+ "t_call_log"
    				+ " where uid = ? ";
    			String sqlDetial = "DELETE FROM "
    				+ "t_call_log_detail"
    				+ " where uid = ? ";
    			
    			sd.beginTransaction();
    			StatementWrapper stat = sd.compileStatement(sqlLog);
    			stat.bindString(1, callSession.getCallId());
    			stat.executeUpdateDelete();
    			stat.clearBindings();
    			stat.close();
    			
    			stat = sd.compileStatement(sqlDetial);
    			stat.bindString(1, callSession.getCallId());
    			stat.executeUpdateDelete();
    			stat.close();
    			sd.setTransactionSuccessful();
    			sd.endTransaction();
    			EventBus.getDefault().post(new Event.CallLogUpdateEvent());
    		}
    	});
    }
    
    /**
     * Finds one contact by passing a single-element list to queryContactsByNumbers. The callback
     * gets the first match, or null when the number is empty or nothing matches.
     */
    public void queryContactByNumber(final String number,
                                     final SimpleResultCallback<PhoneContact> callback) {
    	if (TextUtils.isEmpty(number)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        List<String> numbers = new ArrayList<>();
        numbers.add(number);
        this.queryContactsByNumbers(numbers, new SimpleResultCallback<List<PhoneContact>>() {

        	@Override
        	public void onSuccessOnUiThread(List<PhoneContact> result) {
        		if(result == null || result.size() < 1) {
        			if (callback != null) {
        				callback.onSuccess(null);
        			}
        			return;
        		}
        		if (callback != null) {
        			callback.onSuccess(result.get(0));
        		}
        	}
        });
    }
    
    /**
     * Searches device phone numbers for any of the given numbers and returns each matching row as
     * a PhoneContact. A null or empty list is answered at once with an empty list. Otherwise
     * AsyncQueryHandler runs the query and delivers completion on the thread that created it, so
     * the caller needs a Looper.
     */
    public void queryContactsByNumbers(final List<String> numbers,
    		final SimpleResultCallback<List<PhoneContact>> callback) {
        final List<PhoneContact> result = new ArrayList<>();
        if (numbers == null || numbers.size() == 0) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            return;
        }
        AsyncQueryHandler handler = new AsyncQueryHandler(context.getContentResolver()) {
        	@Override
        	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        		super.onQueryComplete(token, cookie, cursor);
        		if(cursor != null && cursor.getCount() > 0) {
        			cursor.moveToFirst(); // 游标移动到第一项
        			PhoneContact User;
        			for (int i = 0; i < cursor.getCount(); i++) {
        				cursor.moveToPosition(i);
        				String name = cursor.getString(1);
        				// Spaces are removed so the result matches the space-free comparison in
        				// the query: '138 0000' becomes '1380000'.
        				String number = cursor.getString(2).trim();
        				if (number.contains(" ")) {
        					String[] number_array = number.split(" ");
        					number = "";
        					for (String aNumber_array : number_array) {
        						number += aNumber_array;
        					}
        				}
        	            int phoneType = cursor.getInt(3);
        	            String imgeUrl = cursor.getString(4);
        	            String lookupKey = cursor.getString(5);
        	            User = new PhoneContact();
        	            User.setName(name);
        	            User.setNumber(number);
        	            // Column 3 is CONTACT_ID in the projection below.
        	            User.setContactId(phoneType);
        	            User.setPhotoUri(imgeUrl);
        	            User.setLookupKey(lookupKey);
        	            result.add(User);
        			}
        		}
        		if (cursor != null) {
        			cursor.close();
        		}
        		if(callback != null) {
                    callback.onSuccess(result);
                }
            }
        };
        Uri uri=ContactsContract.CommonDataKinds.Phone.CONTENT_URI;    //联系人Uri；
        String[] projection={ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,    // 联系人名称
                ContactsContract.CommonDataKinds.Phone.NUMBER,           //联系人的电话号码
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
        };	//查询的列

        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        boolean isFirst = true;
        for (String num: numbers) {
        	// The +86 country code is removed so numbers saved without it still match: '+86123'
        	// searches for '%123%'.
        	if (num.startsWith("+86")) {
        		num = num.replace("+86", "");
        	}
        	if (isFirst) {
        		// Each number adds a LIKE test on data1, the column behind Phone.NUMBER, with
        		// spaces stripped and joined by OR. The % wrapping lets a number match anywhere
        		// inside the stored one.
        		sb.append("REPLACE(data1,\" \",\"\")" + " LIKE ? ");
        		isFirst = false;
        	} else {
        		sb.append("OR ");
        		sb.append("REPLACE(data1,\" \",\"\")" + " LIKE ? ");
        	}
        	selectionArgs.add("%" + num + "%");
        }
        
        // If the query cannot be started, the callback still gets the empty result.
        try {
	    	handler.startQuery(0, null, uri, projection, sb.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), null); 
        } catch (Exception e) {
        	if (callback != null) {
		        callback.onSuccess(result);
        	}
        }
   }
}
