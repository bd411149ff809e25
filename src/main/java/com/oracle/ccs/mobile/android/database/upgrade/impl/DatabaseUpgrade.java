/*
 * Supplies the base upgrade machinery with this app's own pieces: a fixed list of thirteen tables,
 * the database shared through the content provider, and upgrade scripts looked up by version. The
 * scripts are grouped into a version-keyed sparse array when the class is first loaded, so they
 * are in place before any instance exists. getUpgradeScripts only reads that map afterwards.
 */
package com.oracle.ccs.mobile.android.database.upgrade.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.oracle.ccs.documents.android.database.offline.OfflineFilesTable;
import com.oracle.ccs.documents.android.database.upgrade.UpgradeScript16;
import com.oracle.ccs.documents.android.database.upgrade.UpgradeScript17;
import com.oracle.ccs.documents.android.database.upgrade.UpgradeScript18;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XConversationInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.conversation.XPropertyInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.document.XDocumentInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.flags.XFollowupChatInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.notification.NotificationTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XGroupInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XGroupProfileInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserProfileInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.people.XUserSearchInfoTable;
import com.oracle.ccs.mobile.android.contentprovider.star.XStarInfoTable;
import com.oracle.ccs.mobile.android.database.BaseContentProvider;
import com.oracle.ccs.mobile.android.database.BaseTable;
import com.oracle.ccs.mobile.android.database.accounts.AccountTable;
import com.oracle.ccs.mobile.android.database.upgrade.BaseDatabaseUpgrade;
import com.oracle.ccs.mobile.android.database.upgrade.IDatabaseUpgradeScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseUpgrade extends BaseDatabaseUpgrade
{
    /**
     * Table list handed out by getTables; the numbered comments give each entry's position, and
     * getTables keeps this order.
     */
    private static BaseTable[]                                                           s_tables = new BaseTable[]
                                                                                                  { 
            /** 1   */                              AccountTable.instanceOf(),
            /** 2   */                              OfflineFilesTable.instanceOf(),
            /** 3   */                              XDocumentInfoTable.instanceOf(),
            /** 4   */                              XUserProfileInfoTable.instanceOf(),
            /** 5   */                              XConversationInfoTable.instanceOf(),
            /** 6   */                              XFollowupChatInfoTable.instanceOf(),
            /** 7   */                              XUserSearchInfoTable.instanceOf(),
            /** 8   */                              XUserInfoTable.instanceOf(),
            /** 9   */                              XStarInfoTable.instanceOf(),
            /** 10  */                              XPropertyInfoTable.instanceOf(),
            /** 11  */                              XGroupInfoTable.instanceOf(),
            /** 12  */                              XGroupProfileInfoTable.instanceOf(),
            /** 13  */                              NotificationTable.instanceOf()
    };
    /**
     * Maps a database version to every script reporting that version, in registration order;
     * filled only by addUpgradeScript.
     */
    private static final SparseArray< List< IDatabaseUpgradeScript > >   UPGRADE_SCRIPTS = new SparseArray<List<IDatabaseUpgradeScript>>();

    /**
     * Runs once at class load, so the three scripts are registered before any instance can ask for
     * them.
     */
    static
    {
        addUpgradeScript( new UpgradeScript16() );
        addUpgradeScript( new UpgradeScript17() );
        addUpgradeScript( new UpgradeScript18() );
    }

    public DatabaseUpgrade( Context context, SQLiteDatabase.CursorFactory cursorFactory )
    {
        super( context, cursorFactory );
    }

    protected List< BaseTable > getTables()
    {
        // Arrays.asList wraps the static array rather than copying it, so the returned list cannot
        // grow or shrink, and writes to it would change s_tables.
        return Arrays.asList( s_tables );
    }

    protected SQLiteDatabase getDatabase()
    {
        // Every instance works on the one database held by BaseContentProvider instead of opening
        // its own.
        return BaseContentProvider.getDatabase();
    }

    protected List< IDatabaseUpgradeScript > getUpgradeScripts( int fromVersion )
    {
        // Returns null, not an empty list, when no script was registered under fromVersion;
        // otherwise it returns the live list held in the map.
        return UPGRADE_SCRIPTS.get( fromVersion );
    }

    private static void addUpgradeScript( IDatabaseUpgradeScript upgradeScript )
    {
        // A null script is ignored rather than failing the static initializer.
        if ( upgradeScript == null )
            return;
        int dbV = upgradeScript.getDatabaseVersion();
        List< IDatabaseUpgradeScript > lovForDbV = UPGRADE_SCRIPTS.get( dbV );
        // The first script for a version creates its list, and later scripts with the same
        // version, duplicates included, are appended; two scripts both reporting 17 end up in one
        // list of size two.
        if ( lovForDbV == null )
        {
            lovForDbV = new ArrayList< IDatabaseUpgradeScript >( 5 );
            UPGRADE_SCRIPTS.put( dbV, lovForDbV );
        }
        lovForDbV.add( upgradeScript );
    }
}
