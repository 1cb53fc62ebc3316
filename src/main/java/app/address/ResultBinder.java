/*
 * Assigns the given repository to the host's branchDataRepository field, replacing any earlier
 * value.
 */
package app.address;

import app.dialogs.BranchDataRepository;

public final class ResultBinder {
    public static void bindListener(AddressesListHost listHost, BranchDataRepository repository){
        listHost.branchDataRepository = repository;
    }
}
