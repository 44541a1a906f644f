/*
 * Holds one process-wide copy of the latest account data so other fund transfer screens can read
 * it after an update arrives. setAccounts replaces the record map and rebuilds two lookup maps and
 * a sorted list from each record's status and currency values. The list setters replace the
 * contents of their lists in place. Every getter returns the live collection, so callers see later
 * replacements, and any change a caller makes lands in the cache itself.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.cache;

import com.evvevik.bcm.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class FundTransferCache {

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static final FundTransferCache instance = new FundTransferCache();

    private ArrayList<String> accountList = new ArrayList<>();

    private ArrayList<String> targets = new ArrayList<>();
    private ArrayList<String> sources = new ArrayList<>();
    private HashMap<String, TransactionRecord> accountMap = new HashMap<>();

    private HashMap<String, String> numberToName = new HashMap<>();
    private HashMap<String, String> nameToNumber = new HashMap<>();

    private ArrayList<String> sortedNumbers = new ArrayList<>();

    private FundTransferCache() {
    }

    public final static FundTransferCache getInstance() {
        return instance;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the cache; a null
     * argument throws NullPointerException after the old contents are already cleared.
     */
    public void setAccountList(ArrayList<String> accountList) {
        this.accountList.clear();
        this.accountList.addAll(accountList);
    }

    /**
     * All four collections are cleared first, so nothing from an earlier call survives. A repeated
     * status keeps only the last name in numberToName, while sortedNumbers keeps every copy.
     */
    public void setAccounts(HashMap<String, TransactionRecord> accountMap) {
        numberToName.clear();
        nameToNumber.clear();
        sortedNumbers.clear();
        this.accountMap.clear();
        this.accountMap.putAll(accountMap);
        Collection<TransactionRecord> accounts = accountMap.values();
        Iterator<TransactionRecord> iter = accounts.iterator();
        while (iter.hasNext()) {
            TransactionRecord t = iter.next();
            numberToName.put(t.getStatus(), t.getCurrency());
            nameToNumber.put(t.getCurrency(), t.getStatus());
            sortedNumbers.add(t.getStatus());
        }
        // The map is iterated in no fixed order, hence the sort; it is lexicographic, so statuses
        // "300", "1000", "200" come out as "1000", "200", "300".
        Collections.sort(sortedNumbers);
    }

    public HashMap<String, String> getNumberToName() { return this.numberToName; }

    public void setTargets(ArrayList<String> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
    }

    public HashMap<String, String> getNameToNumber() { return this.nameToNumber; }

    public void setSources(ArrayList<String> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public ArrayList<String> getAccountList() { return this.accountList; }

    public HashMap<String, TransactionRecord> getAccounts() { return this.accountMap; }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public ArrayList<String> getSources() {
        return sources;
    }
}
