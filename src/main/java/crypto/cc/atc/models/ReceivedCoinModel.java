/*
 * Holds one wallet transaction with every field kept as a String, as the service supplies it.
 * Setters fill all eight fields. Only point, status and date have getters, so they are the only
 * values other code can read back from this class.
 */
package crypto.cc.atc.models;

/**
 * One sent or received transaction of the user's wallet, as the transactions tab lists it.
 */
public class ReceivedCoinModel {

    private String txnId;
    private String name;
    private String emailId;
    private String point;
    private String amount;
    private String status;
    private String coinRate;
    private String date;

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCoinRate(String coinRate) {
        this.coinRate = coinRate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
