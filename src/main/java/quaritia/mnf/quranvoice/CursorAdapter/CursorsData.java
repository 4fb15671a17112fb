/*
 * Builds SQLite cursors over the lecture, speaker and group tables for three list screens.
 * getCursor chooses a query from a screen ID and an optional search text. Each lecture query
 * renames the lecture id to _id, which Android's CursorAdapter needs, and joins in the speaker
 * name. The search variants add a title LIKE filter and pass the text as a bound argument. The
 * cursors are returned open, and the caller owns them.
 */
package quaritia.mnf.quranvoice.CursorAdapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CursorsData {
    /**
     * Static, so each constructor call replaces the Activity seen by every instance; none of the
     * query methods read it.
     */
    static Activity activity;
    public CursorsData(Activity activity){
        this.activity = activity;
    }
    // for fragment voices
    public static Cursor getLecturersAll1(SQLiteDatabase db,int sheek_id,int parent) {
        // Lists the lectures of one speaker under one parent value. The left join keeps lectures
        // with no group row and gives them null gl_id and group_id. A lecture linked to two groups
        // comes back as two rows.
        Cursor voicesC = db.rawQuery("select groups_lectures_table._id as gl_id ," +
                "groups_lectures_table.group_id as group_id , " +
                "sheek_lectures_table.id as _id ," +
                "sheek_lectures_table.sheek_id as sheek_id," +
                "sheek_names_table.name as name," +
                "sheek_lectures_table.title as title," +
                "sheek_lectures_table.isFav as isFav,"+
                "sheek_lectures_table.url as url," +
                "sheek_lectures_table.parent as parent "+
                        "from sheek_lectures_table "+
                        "inner join sheek_names_table on sheek_lectures_table.sheek_id = sheek_names_table.id " +
                        "outer left join groups_lectures_table on groups_lectures_table.lecture_id = sheek_lectures_table.id "+
                        "where sheek_lectures_table.sheek_id="+sheek_id+" and sheek_lectures_table.parent="+parent,
                null);
        return voicesC;
    }

    private static Cursor getLecturersStr1(SQLiteDatabase db,String str,int sheek_id,int parent){
        // Returns the same rows as getLecturersAll1, narrowed to titles that contain str anywhere:
        // for str "fat" the bound argument is "%fat%". Because str is a bound argument, quotes in
        // it are not read as SQL, but % or _ typed by the user still act as LIKE wildcards.
        Cursor voicesC = db.rawQuery("select groups_lectures_table._id as gl_id ," +
                "groups_lectures_table.group_id as group_id , " +
                "sheek_lectures_table.id as _id ," +
                "sheek_lectures_table.sheek_id as sheek_id," +
                "sheek_names_table.name as name," +
                "sheek_lectures_table.title as title," +
                "sheek_lectures_table.isFav as isFav,"+
                "sheek_lectures_table.url as url," +
                "sheek_lectures_table.parent as parent "+
                 "from sheek_lectures_table "+
                 "inner join sheek_names_table on sheek_lectures_table.sheek_id = sheek_names_table.id "+
                 "outer left join groups_lectures_table on groups_lectures_table.lecture_id = sheek_lectures_table.id "+
                 "where  sheek_lectures_table.title LIKE ? and sheek_lectures_table.sheek_id="+sheek_id+" and sheek_lectures_table.parent="+parent,
                new String[]{"%" + str + "%"});
        return voicesC;
    }
    // for fragment groups
    private static Cursor getGroupsNames(SQLiteDatabase db){
        // Group list: group_id is renamed to _id for the adapter and group_name to gname, with no
        // filter and no order.
        Cursor groupsC = db.rawQuery("select group_id as _id ,group_name as gname from groups_table;",null);
        return groupsC;
    }
    public static Cursor getLecturersAllGroups1(SQLiteDatabase db,int group_id) {
        // Lectures in one group, ordered by the link row's _id descending, so higher link ids come
        // first. The inner joins drop link rows whose lecture, speaker or group row is missing.
        // Unlike the other lecture queries, this one returns no group_id column.
        Cursor groupsVoicesC = db.rawQuery("select groups_lectures_table._id as gl_id, " +
                        "sheek_lectures_table.id as _id ," +
                        "sheek_lectures_table.sheek_id as sheek_id," +
                        "sheek_names_table.name as name," +
                        "sheek_lectures_table.title as title," +
                        "sheek_lectures_table.isFav as isFav,"+
                        "sheek_lectures_table.url as url," +
                        "sheek_lectures_table.parent as parent " +
                        "from groups_lectures_table " +
                        "inner join sheek_lectures_table on groups_lectures_table.lecture_id = sheek_lectures_table.id " +
                        "inner join sheek_names_table on sheek_lectures_table.sheek_id = sheek_names_table.id " +
                        "inner join groups_table on groups_table.group_id = groups_lectures_table.group_id " +
                        "where groups_lectures_table.group_id="+group_id+" order by gl_id desc ;",
                null);
        return groupsVoicesC;
    }
    /// for fragment download
    private static Cursor getLecturersAllDownload1(SQLiteDatabase db){
        // Downloaded lectures across all speakers. Only rows whose isDownloaded equals the text
        // 'true' match; a stored 1 would not. There is no group join, so gl_id and group_id are
        // absent.
        Cursor voicesDownloadC = db.rawQuery("select sheek_lectures_table.id as _id ," +
                "sheek_lectures_table.sheek_id as sheek_id," +
                "sheek_names_table.name as name," +
                "sheek_lectures_table.isDownloaded as isDownloaded,"+
                "sheek_lectures_table.title as title," +
                "sheek_lectures_table.isFav as isFav,"+
                "sheek_lectures_table.url as url," +
                "sheek_lectures_table.parent as parent "+
                "from sheek_lectures_table "+
                "inner join sheek_names_table on sheek_lectures_table.sheek_id= sheek_names_table.id "+
                "where sheek_lectures_table.isDownloaded='true'",null);
        return voicesDownloadC;
    }
    private static Cursor getLecturersStrDownload1(SQLiteDatabase db,String str) {
        // Downloaded lectures whose title contains str, bound as %str% as in getLecturersStr1. The
        // columns match getLecturersAllDownload1 in a different order, which matters only to reads
        // by column index.
        Cursor voicesDownloadC = db.rawQuery("select sheek_lectures_table.id as _id ," +
                "sheek_lectures_table.sheek_id as sheek_id," +
                "sheek_names_table.name as name," +
                "sheek_lectures_table.title as title," +
                "sheek_lectures_table.isDownloaded as isDownloaded,"+
                "sheek_lectures_table.isFav as isFav,"+
                "sheek_lectures_table.url as url," +
                "sheek_lectures_table.parent as parent "+
                "from sheek_lectures_table "+
                "inner join sheek_names_table on sheek_lectures_table.sheek_id= sheek_names_table.id "+
                "where sheek_lectures_table.title LIKE ?"+
                " and sheek_lectures_table.isDownloaded='true'" , new String[]{"%" + str + "%"});
        return voicesDownloadC;
    }
    // public cursor for all fragments
    public static Cursor getCursor(SQLiteDatabase db,String str, int sheek_id,int parent,int fragmentID){
        // Stays null when no branch matches: an ID other than 0, 1 or 2, or ID 1 with search text,
        // since groups have no search query. Callers must handle a null cursor.
        Cursor c = null;
        // Null or empty text means no filter. For example, getCursor(db, "", 5, 0, 0) runs
        // getLecturersAll1 for speaker 5 and parent 0. For IDs 1 and 2, sheek_id and parent are
        // ignored.
        if(str == null || str.length() == 0){
            if(fragmentID == 1)
                c = getGroupsNames(db);
            else if(fragmentID == 0)
                c = getLecturersAll1(db, sheek_id,parent);
            else if(fragmentID == 2)
                c = getLecturersAllDownload1(db);
        }else{
            // groups (1) have no search
            if(fragmentID == 0)
                c = getLecturersStr1(db,str,sheek_id,parent);
            else if(fragmentID == 2)
                c = getLecturersStrDownload1(db,str);
        }
        return c;
    }
}
