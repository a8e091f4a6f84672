/*
 * SQLiteOpenHelper over a single table that holds an app id, IP address and port in each row.
 * onCreate builds the table, and onUpgrade drops and rebuilds it; onUpgrade is also called
 * directly to empty the table. Inserts append rows. The select returns every row's IP and port as
 * a cursor, which the caller must close, along with this helper.
 */
package myapplication.com.m_fusilsolutions.com.ipportlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class LiteDbConnection extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "AppicationPools";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_POOLS = "ServerDetails";
    public static final String COLUMN_AppId = "AppId";
    public static final String COLUMN_IP = "IP";
    public static final String COLUMN_PortNo = "PortNo";

    /**
     * PortNo has INTEGER affinity, so numeric text such as "8080" is stored as an integer and read
     * back by getString as "8080".
     */
    public static final String ServerDetailsScript="CREATE TABLE IF NOT EXISTS "+ TABLE_POOLS+" ("
            +COLUMN_AppId+" " + "INTEGER,"
            +COLUMN_IP+" VARCHAR,"
            +COLUMN_PortNo+" INTEGER)";

    public LiteDbConnection(@Nullable Context context) {
        super(context,DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ServerDetailsScript);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_POOLS);
        onCreate(db);
    }

    public boolean onInsertTableValues(int appId,String Ip,String portNo){
        ContentValues values=new ContentValues();
        values.put(COLUMN_AppId,appId);
        values.put(COLUMN_IP,Ip);
        values.put(COLUMN_PortNo,portNo);
        SQLiteDatabase db= this.getWritableDatabase();
        db.insert(TABLE_POOLS,null,values);
        return true;
    }

    /**
     * There is no filter or ordering, so all rows come back in whatever order SQLite returns them.
     */
    public Cursor onSelectTableValues(){
        SQLiteDatabase sDb=this.getReadableDatabase();
        String[] sClos={ COLUMN_IP,COLUMN_PortNo};
        Cursor sC=sDb.query(TABLE_POOLS,sClos,null,null,null,null,null);
        return sC;
    }
}
