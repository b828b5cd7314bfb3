/*
 * Holds one payment order record and moves it between two JSON forms. parserJson fills the fields
 * from JSON with descriptive keys such as "oid" and "paytype". serialize and deserialize use
 * single-letter keys for the Cacheable storage, so the two methods must keep the same key-to-field
 * mapping. getCacheKey derives the key from oid on first use, unless a key was given to the
 * constructor.
 */
package net.quavavel.android;

import net.elririx.android.cache.base.Cacheable;
import net.elririx.android.common.encode.EncodeUtil;
import net.elririx.android.common.json.JsonUtil;
import net.elririx.android.common.log.Logger;
import org.json.JSONObject;

public class QuavavelOrderInfo implements Cacheable {
    /**
     * 支付金额对象
     */
    private int amount;
    /**
     * 状态
     */
    private int status;
    /**
     * 支付时间
     */
    private int payTime_s;
    /**
     * 触发支付的ID
     */
    private String rid;
    /**
     * 触发支付的中层参
     */
    private String cData;
    /**
     * 订单id,触发支付下单对应的订单id
     */
    private String oid;
    /**
     * 实际支付的人民币的数量
     */
    private float realMoney;
    /**
     * 交易号
     */
    private String tradeNo;
    /**
     * Once set, either by the constructor or by the first getCacheKey call, this key is never
     * rebuilt, so later changes to oid do not change it.
     */
    private String cacheKey;
    /**
     * 支付的类型
     */
    private String payType;

    public QuavavelOrderInfo() {
    }

    public QuavavelOrderInfo(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String getCacheKey() {
        // The key is built lazily from a fixed prefix and oid joined by an underscore, then passed
        // through EncodeUtil.encode. For example, oid "A1" encodes "0xadb7812_A1". A null oid is
        // formatted as "null", and that key is then kept.
        if (cacheKey == null) {
            cacheKey = EncodeUtil.encode(String.format("%s_%s", "0xadb7812", oid));
        }
        return cacheKey;
    }

    public String getOid() {
        return oid;
    }

    public int getPayTime_s() {
        return payTime_s;
    }

    public String getPayType() {
        return payType;
    }

    public String getCData() {
        return cData;
    }


    public float getRealMoney() {
        return realMoney;
    }

    public String getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    @Override
    public long getValidCacheTime_ms() {
        return -1;
    }


    /**
     * Reads the single-letter keys that serialize writes. Each absent key falls back to the
     * field's current value, so partial JSON leaves the other fields as they were. Returns true
     * for any object that parses, even an empty one. Returns false when parsing yields null or
     * throws.
     */
    @Override
    public boolean deserialize(String rst) {
        try {
            final JSONObject jsonObject = JsonUtil.parseJsonObject(rst);
            if (jsonObject != null) {
                this.amount = JsonUtil.getInt(jsonObject, "d",this.amount);
                // The value is read as a double and narrowed to float to match the field.
                this.realMoney = (float) JsonUtil.getDouble(jsonObject, "h",this.realMoney);
                this.cData = JsonUtil.getString(jsonObject, "g",this.cData);
                this.oid = JsonUtil.getString(jsonObject, "a",this.oid);
                this.payTime_s = JsonUtil.getInt(jsonObject, "f",this.payTime_s);
                this.payType = JsonUtil.getString(jsonObject, "c",this.payType);
                this.rid = JsonUtil.getString(jsonObject, "e",this.rid);
                this.status = JsonUtil.getInt(jsonObject, "b",this.status);
                return true;
            }
        } catch (Exception e) {
            // The logging call is guarded so that a failure while logging cannot escape, and the
            // method still returns false.
            try {
                Logger.error(e);
            } catch (Throwable e1) {
            }
        }
        return false;
    }

    /**
     * Reads every value into locals first and assigns the fields only when both "oid" and
     * "paytype" are present, so a rejected object stays unchanged. Unlike deserialize, other
     * absent keys become 0, 0.0 or null rather than keeping their old values.
     */
    public boolean parserJson(JSONObject json) {
        boolean ret = false;
        if (json != null) {

            try {
                String oid = JsonUtil.getString(json, "oid", null);/*订单id*/
                int status = JsonUtil.getInt(json, "status", 0);/*状态*/
                int amount = JsonUtil.getInt(json, "amount", 0);/*支付金额*/
                String payType = JsonUtil.getString(json, "paytype", null);/*支付类型*/
                String cData = JsonUtil.getString(json, "cdata", null);/*中层参数*/
                String rid = JsonUtil.getString(json, "rid", null);/*触发支付的ID*/
                int payTime = JsonUtil.getInt(json, "paytime", 0);/*支付时间*/
                double relamount = JsonUtil.getDouble(json, "realmoney", 0.0);/*实际支付的人民币单位*/
                String transid = JsonUtil.getString(json, "tradeno", null);/*交易号*/
                if (oid != null && payType != null) {
                    this.setOid(oid);
                    this.setStatus(status);
                    this.setAmount(amount);
                    this.setPayType(payType);
                    this.setPayTime_s(payTime);
                    this.setCData(cData);
                    this.setRid(rid);
                    this.setRealMoney((float) relamount);
                    this.setTradeNo(transid);
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * org.json removes a key when the value passed to put is null, so null string fields are
     * simply absent. On reading, deserialize then keeps the target's current values for them. A
     * non-finite realMoney, such as NaN, makes put throw, and the method then returns null.
     */
    @Override
    public String serialize() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("d", amount).put("g", cData).put("a", oid)
                    .put("f", payTime_s).put("c", payType).put("e", rid)
                    .put("b", status).put("h", realMoney);
            return jsonObj.toString();
        } catch (Exception e) {
            try {
                Logger.error(e);
            } catch (Throwable e1) {
            }
        }
        return null;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    public void setCData(String gamedata) {
        this.cData = gamedata;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }


    public void setPayTime_s(int payTime_s) {
        this.payTime_s = payTime_s;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRealMoney(float realMoney) {
        this.realMoney = realMoney;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
