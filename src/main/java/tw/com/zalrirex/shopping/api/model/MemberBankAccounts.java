/*
 * Holds a member's bank accounts and the list of bank options. It tracks which account is default
 * and which is selected by setting flags on the SettleAccount entries themselves. Lookups match an
 * account's bankId against the option keys and copy the matching option's value into the account's
 * bank field, so reading an account also changes the stored entry. The whole set is parcelled as
 * amount, then the accounts, then the options.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MemberBankAccounts implements Parcelable {
    public int amount;
    public ArrayList<SettleAccount> bankAccounts = new ArrayList<>();
    public ArrayList<KeyValuePair> bankOptions = new ArrayList<>();

    /**
     * Returns null when the list is null, the index is at or past its size, or the entry is null.
     * Otherwise it fills the entry's bank from findBankOption and returns that same stored object.
     */
    public SettleAccount getBankAccount(int index) {
        if (bankAccounts != null && index < bankAccounts.size()) {
            SettleAccount account = bankAccounts.get(index);
            if (account != null) {
                KeyValuePair key = findBankOption(account.bankId);
                if (key != null) {
                    account.bank = key.value;
                }
                return account;
            }
        }
        return null;
    }

    /**
     * Scans the options in order and compares each key with bank_id as a decimal string, so bankId
     * 7 matches key "7". The first match wins, and null means there is no match or no option list.
     */
    public KeyValuePair findBankOption(int bank_id) {
        KeyValuePair result = null;
        if (bankOptions != null) {
            for (int opt_idx = 0; opt_idx < bankOptions.size(); opt_idx++) {
                if (bankOptions.get(opt_idx).key.equals("" + bank_id)) {
                    result = bankOptions.get(opt_idx);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first account flagged isSelected, after filling its bank the same way
     * getBankAccount does; returns null when no account is selected.
     */
    public SettleAccount getSelectedAccount() {
        for (int bank_idx = 0; bank_idx < bankAccounts.size(); bank_idx++) {
            SettleAccount account = bankAccounts.get(bank_idx);
            if (account != null && account.isSelected) {
                KeyValuePair key = findBankOption(account.bankId);
                if (key != null) {
                    bankAccounts.get(bank_idx).bank = key.value;
                }
                return account;
            }
        }
        return null;
    }

    /**
     * Sets isDefault on every account whose id equals id and clears it on all the rest, so an id
     * that matches nothing leaves no default account.
     */
    public void setDefaultAccount(int id) {
        if (bankAccounts != null) {
            for (int idx = 0; idx < bankAccounts.size(); idx++) {
                bankAccounts.get(idx).isDefault = (bankAccounts.get(idx).id == id);
            }
        }
    }

    /**
     * With a single account, that account is selected whatever id is. Otherwise an id above zero
     * selects the account with that id and deselects the others, while an id of zero or below
     * copies each account's isDefault into isSelected. Example: with ids 3 and 5 and 5 as default,
     * selectAccount(0) selects 5, and selectAccount(3) selects 3 and deselects 5.
     */
    public void selectAccount(int id) {
        if (bankAccounts != null) {
            if (bankAccounts.size() == 1) {
                bankAccounts.get(0).isSelected = true;
            } else {
                for (int idx = 0; idx < bankAccounts.size(); idx++) {
                    bankAccounts.get(idx).isSelected = (id > 0) ? (bankAccounts.get(idx).id == id) : bankAccounts.get(idx).isDefault;
                }
            }
        }
    }

    /**
     * The same single-account rule applies; otherwise only the entry at index is selected, and an
     * index outside the list clears every selection.
     */
    public void selectAccountByIndex(int index) {
        if (bankAccounts != null) {
            if (bankAccounts.size() == 1) {
                bankAccounts.get(0).isSelected = true;
            } else {
                for (int idx = 0; idx < bankAccounts.size(); idx++) {
                    bankAccounts.get(idx).isSelected = (idx == index);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.amount);
        dest.writeTypedList(this.bankAccounts);
        dest.writeTypedList(this.bankOptions);
    }

    public MemberBankAccounts() {
    }

    protected MemberBankAccounts(Parcel in) {
        this.amount = in.readInt();
        this.bankAccounts = in.createTypedArrayList(SettleAccount.CREATOR);
        this.bankOptions = in.createTypedArrayList(KeyValuePair.CREATOR);
    }

    public static final Parcelable.Creator<MemberBankAccounts> CREATOR = new Parcelable.Creator<MemberBankAccounts>() {
        @Override
        public MemberBankAccounts createFromParcel(Parcel source) {
            return new MemberBankAccounts(source);
        }

        @Override
        public MemberBankAccounts[] newArray(int size) {
            return new MemberBankAccounts[size];
        }
    };
}
