// Stand-in for the maker's push platform (com.cloud.opa.OpaMigrate): only the members this project calls.
package com.cloud.opa;

/**
 * Switch between the old and the new push branch. The project passes
 * {@code OpaManager.OpaMigrateManager.currentBranchSwitch} (an Int there); the stand-in has nothing
 * to migrate.
 */
public final class OpaMigrate {
    private OpaMigrate() {}

    public static void onMigratePushBranchSwitch(int branchSwitch) {}
}
