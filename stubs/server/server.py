#!/usr/bin/env python3
"""Stand-in for the pharmacy app's backend (stdlib only).

Serves the app's POST/JSON paths over TLS on 127.0.0.1:443, routing on the URL path only
(case-insensitive), and keeps its data in memory: loaded from seed.json at start and by
POST Test/Reset, changed by every call that writes.  GET /images/<any> serves placeholder.png.

Usage: python3 stubs/server/server.py [TLS_DIR]   (default TLS_DIR: <repo>/target/tls)
"""
import copy, errno, json, os, ssl, subprocess, sys, threading, time
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
REPO = os.path.dirname(os.path.dirname(HERE))
HOST, PORT = "127.0.0.1", 443
TYPES = {"1": "Retailer", "3": "Salesman", "7": "Customer"}       # user-type code -> display name
LOCK = threading.RLock()
DB = {}


# ---------------------------------------------------------------- helpers
def load_seed():
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        data = json.load(f)
    with LOCK:
        DB.clear()
        DB.update(data)


def ival(v, default=None):
    try:
        return int(float(str(v).strip()))
    except (TypeError, ValueError):
        return default


def s(v):                       # text for a row value: never null
    return "" if v is None else str(v)


def low(v):
    return s(v).strip().lower()


def has(text, term):            # case-insensitive "contains"
    return low(term) in low(text)


def money(v):
    try:
        return "%.2f" % float(v)
    except (TypeError, ValueError):
        return "0.00"


def num(v):                     # quantities: 12 not 12.0, float noise rounded away
    try:
        f = round(float(v), 3)
    except (TypeError, ValueError):
        return 0
    return int(f) if f == int(f) else f


def user_type(v):               # "1"/"Retailer" -> "Retailer"
    v = s(v).strip()
    return TYPES.get(v) or next((n for n in TYPES.values() if n.lower() == v.lower()), "")


def today():
    return datetime.now().strftime("%d/%m/%Y")


def now_time():
    return datetime.now().strftime("%I:%M %p")


def dmy(v):
    try:
        return datetime.strptime(s(v).strip(), "%d/%m/%Y")
    except ValueError:
        return None


def page(rows, b):
    """1-based inclusive window from StartPosition/Endposition (any capitalisation)."""
    k = {key.lower(): val for key, val in b.items()}
    start, end = ival(k.get("startposition"), 1), ival(k.get("endposition"), len(rows))
    return rows[max(start, 1) - 1:max(end, 0)]


def ok(rows=None, **extra):
    r = {"success": True}
    if rows is not None:
        r["oList"] = r["olist"] = rows
    r.update(extra)
    return r


def fail(msg="", **extra):
    r = {"success": False, "oList": [], "olist": [], "msg": msg, "responseText": msg}
    r.update(extra)
    return r


def find(table, **kv):
    return next((x for x in DB[table] if all(s(x.get(k)) == s(v) for k, v in kv.items())), None)


def next_id(table, key="id"):
    return max([ival(x[key], 0) for x in DB[table]] + [0]) + 1


def stock_status(q):
    q = float(q or 0)
    return "No Stock" if q <= 0 else ("Limited Qty" if q <= 200 else "Available")


def city(i):
    c = find("cities", id=ival(i))
    return c["cityName"] if c else ""


def state(i):
    c = find("states", id=ival(i))
    return c["stateName"] if c else ""


def retailer(i):
    return find("retailers", id=ival(i))


def stockist(i):
    return find("stockists", id=ival(i))


def salesman(i):
    return find("salesmen", id=ival(i))


def customer(i):
    return find("customers", id=ival(i))


def users(kind):
    return DB[{"Retailer": "retailers", "Salesman": "salesmen", "Customer": "customers"}[kind]]


def login_name(kind, u):
    return u["mobile"] if kind == "Customer" else u["userName"]


def mobile_of(kind, u):
    return u["rmobile"] if kind == "Retailer" else u["mobile"]


def record_otp(mobile, otp):
    DB["otps"][s(mobile).strip()] = s(otp).strip()


def otp_ok(mobile, otp):        # checked only when an OTP was sent for that mobile
    sent = DB["otps"].get(s(mobile).strip())
    return sent is None or sent == s(otp).strip()


def retailer_taken(mobile):
    m = s(mobile).strip()
    return m != "" and any(m in (r["rmobile"], r["userName"]) for r in DB["retailers"])


def customer_taken(mobile, but=None):
    m = s(mobile).strip()
    return m != "" and any(c["mobile"] == m and c["id"] != but for c in DB["customers"])


# ---------------------------------------------------------------- row builders
def retailer_row(r):            # registered retailer in the salesman's pickers
    return {"retailerId": r["id"], "retailername": r["pname"], "retailerloc": r["elocation"],
            "exactLocation": r["elocation"], "pharmaName": r["pname"], "contactNo": r["rmobile"]}


def profile_row(r):
    row = {k: s(r.get(k)) for k in ("pname", "rtype", "elocation", "dlno1", "dlno2", "dlno3", "gst", "raddress",
                                     "raddress1", "raddress2", "rmobile", "remail", "roname", "rouser", "password",
                                     "retrefno", "pincode", "Regdate", "gpayId")}
    row.update(id=r["id"], userId=r["id"], name=r["pname"], userName=r["userName"], state=s(r["state"]),
               statename=state(r["state"]), district=s(r["district"]), districtname=city(r["district"]))
    return row


def product_ac(p):              # autocomplete row (PRODUCT-AC)
    return {"prodId": p["prodId"], "prodName": p["prodName"], "lable": p["lable"], "company": p["company"],
            "ptr": money(p["ptr"]), "qoh": num(p["qoh"]), "scheme": s(p["scheme"]), "mrp": money(p["mrp"]),
            "expiry": s(p["expiry"]), "free": s(p["free"]), "hsncode": s(p["hsncode"])}


def product_sr(p):              # list row (PRODUCT-SR)
    return {"prodId": p["prodId"], "prodName": p["prodName"], "company": p["company"], "hsncode": s(p["hsncode"]),
            "status": stock_status(p["qoh"]), "free": s(p["free"]), "ptr": money(p["ptr"]), "mrp": money(p["mrp"]),
            "scheme": s(p["scheme"]), "expiry": s(p["expiry"])}


def order_total(o):
    return sum(float(l.get("amount") or 0) for l in o["lines"])


def order_party(o):             # (name, location, contact) of the buying retailer
    if ival(o.get("tempRetailer"), 0):
        e = find("extRetailers", id=ival(o["tempRetailer"])) or {}
        return (o.get("retailername") or s(e.get("retailername")), o.get("retailerloc") or s(e.get("retailerloc")),
                o.get("contactNo") or s(e.get("contactNo")))
    r = retailer(o["retailerId"]) or {}
    return s(r.get("pname")), s(r.get("elocation")), s(r.get("rmobile"))


def order_row(o, line=None, n=0):
    """ORDER-ROW: header fields plus one line (details) or the order total (dashboard)."""
    st, sm = stockist(o["stockistId"]) or {}, salesman(o["salesmanId"]) or {}
    name, loc, contact = order_party(o)
    total, lines = order_total(o), o["lines"]
    remark = line.get("remarks") if line else next((l["remarks"] for l in lines if l.get("remarks")), "")
    l = line or {}
    return {"id": n or o["orderNo"], "count": len(lines), "orderNo": o["orderNo"], "orderType": s(o["orderType"]),
            "orderDate": s(o["orderDate"]), "orderTime": s(o["orderTime"]), "flag": "0", "fromdate": "", "todate": "",
            "company": s(l.get("company")), "contactNo": s(contact), "cusRemarks": s(remark),
            "custtype": "External" if ival(o.get("tempRetailer"), 0) else "Retailer",
            "retailerId": ival(o["retailerId"], 0), "retailerloc": s(loc), "retailername": s(name),
            "tempRetailer": ival(o.get("tempRetailer"), 0), "payterms": s(o.get("payterms")),
            "deliverytype": s(o.get("deliverytype")), "invoiceNo": s(o.get("invoiceNo")),
            "prodId": s(l.get("prodId")), "prodName": s(l.get("prodName")),
            "ptr": money(l["ptr"]) if line else "", "offers": num(l.get("offers")) if line else "",
            "amount": money(l.get("amount") if line else total),
            "qty": num(l.get("qty")) if line else num(sum(float(x.get("qty") or 0) for x in lines)),
            "mainAmount": money(total), "stockistId": ival(o["stockistId"], 0), "stockistName": s(st.get("stockistName")),
            "stockistRemarks": s(o.get("stockistRemarks")), "salesmanId": ival(o["salesmanId"], 0),
            "salesman": s(sm.get("name")), "status": s(o["status"]),
            "IsRemark": 1 if (any(x.get("remarks") for x in lines) or o.get("stockistRemarks")) else 0}


def cust_order_row(c):
    r, cu = retailer(c["retailerId"]) or {}, customer(c["customerId"]) or {}
    row = {k: s(c.get(k)) for k in ("orderType", "orderDate", "orderTime", "status", "remarks", "fileextension",
                                     "totalAmount", "gpayId", "paymentStatus", "disclaimer", "retailerRemarks",
                                     "transactionId", "imgPath")}
    row.update(id=c["orderNo"], orderNo=c["orderNo"], retailerId=c["retailerId"], customerId=c["customerId"],
               retailername=s(r.get("pname")), retailerMobile=s(r.get("rmobile")),
               customerName=s(cu.get("customerName")), mobile=s(cu.get("mobile")))
    return row


def finalised(o):
    return o["status"] != "Draft"


def newest_first(rows):
    return sorted(rows, key=lambda o: ival(o["orderNo"], 0), reverse=True)


def pharmacy_stock(rid):
    """A pharmacy's products: the lines of its non-cancelled orders, stock = quantities ordered."""
    items = {}
    for o in DB["orders"]:
        if ival(o["retailerId"]) == rid and finalised(o) and low(o["status"]) != "cancel":
            for l in o["lines"]:
                key = low(l["prodName"])
                it = items.setdefault(key, {"prodId": l["prodId"], "prodName": l["prodName"], "company": s(l.get("company")),
                                            "ptr": l.get("ptr", 0), "mrp": l.get("mrp") or 0, "qoh": 0, "free": 0,
                                            "hsncode": "", "scheme": "", "expiry": s(l.get("expiry"))})
                it["qoh"] += float(l.get("qty") or 0)
                it["free"] += float(l.get("offers") or 0)
                p = find("products", prodId=l["prodId"])
                if p:
                    it["hsncode"] = p["hsncode"]
    for it in items.values():
        it["free"] = num(it["free"])
    return sorted(items.values(), key=lambda x: low(x["prodName"]))


# ---------------------------------------------------------------- login & registration
def user_login(b):
    kind = user_type(b.get("UserType"))
    if not kind:
        return fail("Unknown user type")
    name, pwd = s(b.get("UserName")).strip(), s(b.get("Password")).strip()
    u = next((x for x in users(kind) if login_name(kind, x) == name and x["password"] == pwd), None)
    if not u:
        return fail("Invalid user name or password")
    code = next(c for c, n in TYPES.items() if n == kind)
    if b.get("deviceId"):
        DB["devices"] = [d for d in DB["devices"] if not (d["userId"] == u["id"] and d["userType"] == code)]
        DB["devices"].append({"userId": u["id"], "userType": code, "deviceId": s(b["deviceId"])})
    row = {"userType": kind, "id": u["id"], "userName": login_name(kind, u),
           "districtId": s(u.get("district") if kind == "Retailer" else u.get("districtId"))}
    if kind == "Salesman":
        row["StID"] = s(u.get("StID"))
    return ok([row])


def forget_password(b):
    kind, mob, pwd = user_type(b.get("userType")), s(b.get("contno")).strip(), s(b.get("password")).strip()
    u = next((x for x in users(kind) if mobile_of(kind, x) == mob), None) if kind and mob else None
    if not u or not pwd:
        return fail("Mobile number not registered")
    u["password"] = pwd
    return ok([{"id": u["id"], "userName": login_name(kind, u), "mobile": mob}], msg="New password sent by SMS")


def mobile_registration_check(b):
    taken = retailer_taken(b.get("mobile"))
    return {"success": taken, "msg": "Mobile already registered" if taken else "Mobile available"}


RETAILER_FIELDS = ("pname", "elocation", "dlno1", "dlno2", "dlno3", "gst", "raddress", "raddress1", "raddress2",
                   "rmobile", "remail", "roname", "rouser", "retrefno", "pincode")


def retailer_otp_sent(b):
    mob = s(b.get("rmobile")).strip()
    if not mob:
        return fail("Mobile number required")
    if retailer_taken(mob):
        return fail("Mobile already registered")
    record_otp(mob, b.get("otp"))
    return ok(msg="OTP sent")


def retailer_registration(b):
    mob, pwd = s(b.get("rmobile")).strip(), s(b.get("password")).strip()
    if not mob or retailer_taken(mob):
        return fail("Mobile already registered")
    if not pwd or pwd != s(b.get("retypepassword", pwd)).strip():
        return fail("Passwords do not match")
    if not otp_ok(mob, b.get("otp")):
        return fail("Invalid OTP")
    r = {k: s(b.get(k)).strip() for k in RETAILER_FIELDS}
    r.update(id=next_id("retailers"), userName=r["rouser"] or mob, rouser=r["rouser"] or mob, password=pwd,
             rtype=s(b.get("rtype")).strip(), state=ival(b.get("state"), 0), district=ival(b.get("district"), 0),
             Regdate=today(), changed=today(), gpayId="", status="Active")
    DB["retailers"].append(r)
    DB["otps"].pop(mob, None)
    return ok([{"id": r["id"], "userName": r["userName"]}], msg="Registration completed")


def customer_otp_sent(b):
    mob = s(b.get("mobile")).strip()
    if not mob:
        return fail("Mobile number required")
    if customer_taken(mob):
        return fail("Mobile already registered")
    record_otp(mob, b.get("otp"))
    return ok(responseText="OTP sent", msg="OTP sent")


def customer_registration(b):
    mob, pwd = s(b.get("mobile")).strip(), s(b.get("password")).strip()
    if not mob or customer_taken(mob):
        return fail("Mobile already registered")
    if not pwd or pwd != s(b.get("retypepassword", pwd)).strip():
        return fail("Passwords do not match")
    if not otp_ok(mob, b.get("otp")):
        return fail("Invalid OTP")
    c = {"id": next_id("customers"), "customerName": s(b.get("name")).strip(), "mobile": mob, "password": pwd,
         "address": "", "districtId": 0}
    DB["customers"].append(c)
    DB["otps"].pop(mob, None)
    return ok([{"id": c["id"], "userName": mob}], msg="Registration completed")


def customer_mobile_check(b):
    taken = customer_taken(b.get("mobile"))
    return {"success": taken, "msg": "Mobile already registered" if taken else "Mobile available"}


# ---------------------------------------------------------------- customer profile & payment
def customer_username_otp(b):
    mob = s(b.get("mobile")).strip()
    if not mob or customer_taken(mob):
        return fail("Mobile already registered")
    record_otp(mob, b.get("sysGenOTP"))
    return ok(msg="OTP sent")


def customer_username_change(b):
    c = customer(b.get("customerId"))
    mob = s(b.get("mobile") or b.get("userName")).strip()
    if not c or not mob or customer_taken(mob, but=c["id"]):
        return fail("Mobile already registered")
    if not otp_ok(mob, b.get("otp") or b.get("sysGenOTP")):
        return fail("Invalid OTP")
    c["mobile"] = mob
    DB["otps"].pop(mob, None)
    return ok(msg="Mobile changed")


def update_customer_profile(b):
    c = customer(b.get("customerId"))
    if not c:
        return fail("Unknown customer")
    c["customerName"] = s(b.get("customerName", c["customerName"])).strip()
    c["address"] = s(b.get("address", c["address"])).strip()
    return ok(msg="Profile updated")


def get_customer(b):
    c = customer(b.get("customerId"))
    if not c:
        return fail("Unknown customer")
    return ok([{"customerId": c["id"], "customerName": c["customerName"], "mobile": c["mobile"],
                "address": s(c["address"]), "userName": c["mobile"], "password": c["password"],
                "districtId": s(c.get("districtId"))}])


def customer_password_change(b):
    c, pwd = customer(b.get("customerId")), s(b.get("password")).strip()
    if not c or not pwd:
        return fail("Password not changed")
    c["password"] = pwd
    return ok(msg="Password changed")


def update_payment_status(b):
    c = find("customerOrders", orderNo=ival(b.get("orderNo")))
    if not c or (b.get("customerId") not in (None, "") and ival(b.get("customerId")) != c["customerId"]):
        return fail("Order not found")
    c.update(transactionId=s(b.get("transactionId")), paymentStatus="success")
    return ok(msg="Payment details saved. Thank you!")


# ---------------------------------------------------------------- retailer profile
def user_password_change(b):
    kind, pwd = user_type(b.get("usertype") or "Retailer"), s(b.get("pwd1")).strip()
    u = next((x for x in users(kind) if x["id"] == ival(b.get("userId"))), None) if kind else None
    if not u or not pwd:
        return fail("Password not changed")
    u["password"] = pwd
    u["changed"] = today()
    return ok(msg="Password changed")


def get_retailer_get(b):
    r = retailer(b.get("userId"))
    return ok([profile_row(r)]) if r else fail("Unknown retailer")


def retailer_update(b):
    r = retailer(b.get("userId"))
    if not r:
        return fail("Unknown retailer")
    mob = s(b.get("rmobile")).strip()
    if mob and mob != r["rmobile"] and retailer_taken(mob):
        return fail("Mobile already registered")
    for k in RETAILER_FIELDS + ("rtype",):
        if k in b:
            r[k] = s(b[k]).strip()
    for k in ("state", "district"):
        if ival(b.get(k)) is not None:
            r[k] = ival(b[k])
    if s(b.get("password")).strip():
        r["password"] = s(b["password"]).strip()
    r["userName"] = r["rouser"] or r["rmobile"]
    r["changed"] = today()
    return ok(msg="Details updated")


def get_states(b):
    return [{"id": x["id"], "stateName": x["stateName"]} for x in DB["states"]]


def get_cities(b):
    sid = ival(b.get("stateId"))
    return [{"id": x["id"], "cityName": x["cityName"], "stateId": x["stateId"]} for x in DB["cities"] if x["stateId"] == sid]


# ---------------------------------------------------------------- orders
def orders_paging_retailer(b):
    rid = ival(b.get("userId"))
    rows = newest_first(o for o in DB["orders"] if finalised(o) and ival(o["retailerId"]) == rid)
    return ok([order_row(o) for o in page(rows, b)])


def orders_paging_salesman(b):
    sid = ival(b.get("id"))
    rows = newest_first(o for o in DB["orders"] if finalised(o) and ival(o["salesmanId"]) == sid)
    return ok([order_row(o) for o in page(rows, b)])


def order_details(b):
    o = find("orders", orderNo=ival(b.get("orderNo")))
    if not o or not finalised(o):
        return fail("Order not found")
    return ok([order_row(o, l, i + 1) for i, l in enumerate(o["lines"])] or [order_row(o)])


def cancel_order(b):
    o = find("orders", orderNo=ival(b.get("orderNo")))
    if not o or o["status"] != "Sent":
        return fail("Only an order in status Sent can be cancelled")
    o["status"] = "Cancel"
    return ok(msg="Order cancelled")


def save_order_sub(b):
    lines = b.get("OModel") or b.get("oModel") or []
    if not isinstance(lines, list):
        return fail("OModel must be a list")
    no = ival(b.get("orderNo"), 0)
    if no == 0:
        no = max([o["orderNo"] for o in DB["orders"]] + [1000]) + 1
        o = {"orderNo": no, "orderType": "", "origin": "", "stockistId": 0, "retailerId": 0, "tempRetailer": 0,
             "salesmanId": 0, "payterms": "", "deliverytype": "", "orderDate": today(), "orderTime": now_time(),
             "status": "Draft", "invoiceNo": "", "stockistRemarks": "", "lines": []}
        DB["orders"].append(o)
    else:
        o = find("orders", orderNo=no)
        if not o or finalised(o):
            return fail("Unknown or finalised order number")
    for l in lines:
        if not isinstance(l, dict):
            continue
        qty, ptr = float(l.get("qty") or 0), float(l.get("ptr") or 0)
        o["lines"].append({"prodId": ival(l.get("prodId"), 0), "prodName": s(l.get("prodName")),
                           "company": s(l.get("company")), "qty": num(qty), "ptr": round(ptr, 2),
                           "amount": round(float(l.get("amount") or qty * ptr), 2), "offers": num(l.get("offers") or 0),
                           "remarks": s(l.get("remarks")).strip(), "mrp": s(l.get("mrp")), "expiry": s(l.get("expiry"))})
    if b.get("latitude") not in (None, ""):
        o["latitude"], o["longitude"] = s(b.get("latitude")), s(b.get("longitude"))
    return ok([{"orderNo": s(no)}])


def save_order_main(b):
    o = find("orders", orderNo=ival(b.get("orderNo")))
    if not o:
        return fail("Unknown order number")
    if finalised(o):                      # a re-POST of the same finalise
        return ok(msg="Order already placed")
    st = stockist(b.get("stockistId"))
    if not st:
        return fail("Unknown stockist")
    origin = s(b.get("status") or "DIR").upper()
    rid, tmp, sm = ival(b.get("retailerId"), 0), ival(b.get("tempRetailer"), 0), ival(b.get("salesmanId"), 0)
    if ival(b.get("isExternalRetailer"), 0) == 1 and not tmp:
        tmp, rid = rid, 0
    if (tmp and not find("extRetailers", id=tmp)) or (not tmp and not retailer(rid)):
        return fail("Unknown retailer")
    if origin == "DIR" and not sm:
        p = find("preferences", retailerId=rid, stockistId=st["id"])
        sm = ival(p["salesmanId"], 0) if p else 0
    o.update(orderType=origin, origin=origin, stockistId=st["id"], retailerId=0 if tmp else rid, tempRetailer=tmp,
             salesmanId=sm, payterms=s(b.get("payterms")), deliverytype=s(b.get("deliverytype")),
             orderDate=today(), orderTime=now_time(), status="Sent")
    if tmp:
        o.update(retailername=s(b.get("retailername")), retailerloc=s(b.get("retailerloc")), contactNo=s(b.get("contactNo")))
    return ok(msg="Order placed", orderNo=o["orderNo"], amount=money(order_total(o)))


def save_external_retailer(b):
    name = s(b.get("retailername")).strip()
    if not name:
        return fail("Retailer name required")
    e = {"id": next_id("extRetailers"), "retailername": name, "retailerloc": s(b.get("retailerloc")).strip(),
         "contactNo": s(b.get("contactNo")).strip()}
    DB["extRetailers"].append(e)
    return ok([{"flag": e["id"]}])


def previous_supplier_orders(b):
    rid = ival(b.get("userId"))
    mine = newest_first(o for o in DB["orders"] if finalised(o) and ival(o["retailerId"]) == rid)
    sids = list(dict.fromkeys([o["stockistId"] for o in mine] +
                              [p["stockistId"] for p in DB["preferences"] if p["retailerId"] == rid]))
    rows = []
    for sid in sids:
        last = next((o for o in mine if o["stockistId"] == sid), None)
        p = find("preferences", retailerId=rid, stockistId=sid)
        active = s(p["salesmanId"]) if p else "0"
        for m in (x for x in DB["salesmen"] if s(x["StID"]) == s(sid)):
            base = order_row(last) if last else order_row({"orderNo": 0, "orderType": "", "orderDate": "",
                                                            "orderTime": "", "stockistId": sid, "retailerId": rid,
                                                            "tempRetailer": 0, "salesmanId": 0, "status": "", "lines": []})
            base.update(salesmanId=m["id"], salesman=m["name"], activeflag=active)
            rows.append(base)
    return ok(rows)


def save_salesman_preference(b):
    for item in b.get("oModel") or []:
        rid, sid, sm = ival(item.get("retailerId")), ival(item.get("stockistId")), ival(item.get("salesmanId"), 0)
        if rid is None or sid is None:
            continue
        p = find("preferences", retailerId=rid, stockistId=sid)
        if p:
            p["salesmanId"] = sm
        else:
            DB["preferences"].append({"retailerId": rid, "stockistId": sid, "salesmanId": sm})
    return ok(msg="Preferences saved")


# ---------------------------------------------------------------- retailer look-ups (salesman side)
def registered_retailer_search(b):
    term = b.get("retailername", "")
    return [retailer_row(r) for r in DB["retailers"] if has(r["pname"], term)][:50]


def external_retailer_search(b):
    term = b.get("retailername", "")
    return [{"ExretailerId": e["id"], "retailername": e["retailername"], "retailerloc": e["retailerloc"],
             "exactLocation": e["retailerloc"], "pharmaName": e["retailername"], "contactNo": e["contactNo"]}
            for e in DB["extRetailers"] if has(e["retailername"], term)][:50]


def outstanding_retailer_search(b):
    sid, term = ival(b.get("stockistId")), b.get("retailername", "")
    ids = [x["retailerId"] for x in DB["outstanding"] if x["stockistId"] == sid]
    return ok([retailer_row(r) for r in DB["retailers"] if r["id"] in ids and has(r["pname"], term)])


def retailer_outstanding(b):
    rid, sid = ival(b.get("retailerId")), ival(b.get("stockistId"))
    x, r = find("outstanding", retailerId=rid, stockistId=sid), retailer(rid)
    if not x or not r:
        return ok([])
    now = datetime.now()
    days = [(now - (dmy(i["invoiceDate"]) or now)).days for i in x["invoices"]]
    total = sum(float(i["totalOutstanding"]) for i in x["invoices"])
    return ok([{"invoiceNo": i["invoiceNo"], "invoiceDate": i["invoiceDate"], "InvoiceAmount": money(i["InvoiceAmount"]),
                "totalOutstanding": money(i["totalOutstanding"]), "DueDays": d, "retailername": r["pname"],
                "exactLocation": r["elocation"], "detailsAsOnDate": today(), "outstandingDays": max(days),
                "ContactNo": r["rmobile"], "TotalBalance": money(total)} for i, d in zip(x["invoices"], days)])


def retailer_by_id(b):
    r = retailer(b.get("retailerId"))
    if not r:
        return fail("Retailer not found")
    return ok([{"retailerId": r["id"], "retailerName": r["pname"], "district": r["elocation"], "contactNo": r["rmobile"],
                "districtName": city(r["district"]), "address1": r["raddress"]}])


def retailer_by_date(b):
    st, since = stockist(b.get("Stockist")), dmy(b.get("Regdate")) or datetime(2000, 1, 1)
    if not st:
        return []
    out = []
    for r in DB["retailers"]:
        changed = max(filter(None, [dmy(r.get("Regdate")), dmy(r.get("changed"))]), default=None)
        if ival(r["district"]) == st["districtId"] and changed and changed >= since:
            out.append({"id": r["id"], "name": r["pname"], "district": city(r["district"]), "elocation": r["elocation"],
                        "rtype": r["rtype"], "address": r["raddress"], "address1": r["raddress1"],
                        "address2": r["raddress2"], "mobile": r["rmobile"], "pname": r["pname"], "owner": r["roname"],
                        "contno": r["rmobile"], "userName": r["userName"], "status": s(r.get("status")),
                        "Regdate": r["Regdate"], "state": state(r["state"])})
    return out


# ---------------------------------------------------------------- products & stockists
def stockist_products(sid, term=""):
    return [p for p in DB["products"] if p["stockistId"] == sid and has(p["prodName"], term)]


def mob_stockist_product_search(b):
    return ok([product_ac(p) for p in stockist_products(ival(b.get("stockistId")), b.get("prodName", ""))][:50])


def stockist_product_search(b):
    return [product_ac(p) for p in stockist_products(ival(b.get("stockistId")), b.get("prodName", ""))][:50]


def products_by_id(b):
    return [{"prodId": p["prodId"], "prodName": p["prodName"], "flag": s(p["flag"]), "scheme": s(p["scheme"]),
             "free": s(p["free"]), "company": p["company"], "mrp": money(p["mrp"]), "expiry": s(p["expiry"]),
             "lable": p["lable"], "ptr": money(p["ptr"]), "QOH": num(p["qoh"])}
            for p in stockist_products(ival(b.get("id")))]


def stockist_row(st):
    return {"stockistId": st["id"], "stockistName": st["stockistName"], "district": city(st["districtId"]),
            "mobile": st["mobile"]}


def products_search(b):
    term = b.get("prodName", "")
    rows = [stockist_row(st) for st in DB["stockists"] if stockist_products(st["id"], term)]
    return ok(page(rows, b))


def product_search_by_stockist(b):
    st = stockist(b.get("userId"))
    if not st:
        return fail("Unknown stockist", stockistList=[])
    rows = [product_sr(p) for p in stockist_products(st["id"], b.get("search", ""))]
    return ok(page(rows, b), stockistList=[{"stockistId": st["id"], "stockistName": st["stockistName"],
                                            "mobile": st["mobile"], "address1": st["address1"], "address2": st["address2"]}])


def product_search_by_salesman(b):
    m = salesman(b.get("salesmanId"))
    sid = ival(m["StID"]) if m else None
    if sid is None:
        return fail("No stockist for this salesman")
    return ok(page([product_sr(p) for p in stockist_products(sid, b.get("search", ""))], b))


def stockist_by_term(b):
    term = b.get("term", "")
    return ok([{"stockistId": st["id"], "stockistName": st["stockistName"], "district": city(st["districtId"])}
               for st in DB["stockists"] if has(st["stockistName"], term)])


# ---------------------------------------------------------------- customer: pharmacies
def retailer_by_location(b):
    term, seen, rows = b.get("exactLocation", ""), set(), []
    for r in DB["retailers"]:
        d = city(r["district"])
        if (has(r["elocation"], term) or has(d, term)) and (low(r["elocation"]), low(d)) not in seen:
            seen.add((low(r["elocation"]), low(d)))
            rows.append({"district": d, "exactLocation": r["elocation"]})
    return ok(rows)


def retailerwise_products_search(b):
    by_loc, prod = b.get("searchLocationFlag") in (True, "true", "True", 1), s(b.get("prodName")).strip()
    loc, dist = low(b.get("exactLocation")), low(b.get("district"))
    rows = []
    for r in DB["retailers"]:
        if by_loc and ((loc and low(r["elocation"]) != loc) or (dist and low(city(r["district"])) != dist)):
            continue
        if prod and not any(has(p["prodName"], prod) for p in pharmacy_stock(r["id"])):
            continue
        rows.append({"retailerId": r["id"], "retailername": r["pname"], "district": r["elocation"],
                     "districtName": city(r["district"]), "mobile": r["rmobile"]})
    return ok(page(rows, b), msg="" if rows else "No pharmacy found")


def retailer_product_search(b):
    r = retailer(b.get("userId"))
    if not r:
        return fail("Unknown pharmacy", retailerList=[])
    rows = [product_sr(p) for p in pharmacy_stock(r["id"]) if has(p["prodName"], b.get("search", ""))]
    return ok(page(rows, b), retailerList=[{"mobile": r["rmobile"], "address1": r["raddress"],
                                            "address2": ", ".join(x for x in (r["raddress1"], r["raddress2"]) if x)}])


# ---------------------------------------------------------------- customer orders
def cust_orders_for_customer(b):
    cid = ival(b.get("userId"))
    rows = newest_first(c for c in DB["customerOrders"] if c["customerId"] == cid)
    return ok([cust_order_row(c) for c in page(rows, b)])


def cust_orders_for_retailer(b):
    rid = ival(b.get("retailerId"))
    rows = newest_first(c for c in DB["customerOrders"] if c["retailerId"] == rid)
    return ok([cust_order_row(c) for c in page(rows, b)])


def cust_order_details(b):
    c = find("customerOrders", orderNo=ival(b.get("orderNo")))
    if not c:
        return fail("Order not found", imgPath="")
    return ok([cust_order_row(c)], imgPath=s(c["imgPath"]))


# ---------------------------------------------------------------- admin
def get_contact(b):
    return ok([{"header": DB["contact"]}])


def offers(b):
    did = ival(b.get("districtId"))
    return ok([{k: o[k] for k in ("images", "shotDesc", "stockistName", "description")}
               for o in DB["offers"] if o["districtId"] == did])


def device_insert(b):
    uid, typ = ival(b.get("userId")), s(b.get("userType"))
    old = {s(b.get("oldDeviceId")), s(b.get("deviceId"))}
    DB["devices"] = [d for d in DB["devices"] if not (d["userId"] == uid and d["userType"] == typ and d["deviceId"] in old)]
    DB["devices"].append({"userId": uid, "userType": typ, "deviceId": s(b.get("deviceId"))})
    return ok(msg="Device saved")


def device_delete(b):
    uid, typ, dev = ival(b.get("userId")), s(b.get("userType")), s(b.get("deviceId"))
    DB["devices"] = [d for d in DB["devices"] if not (d["userId"] == uid and d["userType"] == typ and d["deviceId"] == dev)]
    return ok(msg="Device removed")


def reset(b):
    load_seed()
    return ok(msg="Seed reloaded")


def last_otp(b):                # what the SMS would tell the user: the last OTP sent to that mobile
    return ok(otp=DB["otps"].get(s(b.get("mobile")).strip(), ""))


ROUTES = {k.lower(): v for k, v in {
    "Login/UserLoginCheck": user_login, "Login/Forgetpassword": forget_password,
    "Login/Mobilenoregistrationcheck": mobile_registration_check, "Login/RetailerOTPSent": retailer_otp_sent,
    "Login/RetailerRegistration": retailer_registration, "Login/CustomerOTPSent": customer_otp_sent,
    "Login/CustomerRegistration": customer_registration, "login/CustomerMobileCheck": customer_mobile_check,
    "Customer/CustomerUserNameOTPSent": customer_username_otp, "Customer/CustomerUserNameChange": customer_username_change,
    "Customer/UpdateCustomerProfile": update_customer_profile, "Customer/GetCustomer": get_customer,
    "Customer/CustomerPasswordChange": customer_password_change, "Customer/UpdatePaymentStatus": update_payment_status,
    "RetailerHome/UserPasswordChange": user_password_change, "RetailerHome/GetRetailerGet": get_retailer_get,
    "RetailerHome/RetailerUpdate": retailer_update, "Common/getStates": get_states, "Common/getCities": get_cities,
    "RetailerHome/GetRetailerOrdersPaging": orders_paging_retailer,
    "SalesmanHome/GetSalesManOrderspaging": orders_paging_salesman,
    "RetailerHome/GetOrderDetails": order_details, "RetailerHome/CancelCustomerOrder": cancel_order,
    "RetailerHome/SaveCustomerOrderSub": save_order_sub, "RetailerHome/SaveCustomerOrderMain": save_order_main,
    "RetailerHome/SaveExternalRetilerdetails": save_external_retailer,
    "RetailerHome/RegisteredRetailerSearch": registered_retailer_search,
    "RetailerHome/ExternalRetailerSearch": external_retailer_search,
    "RetailerHome/OutstandingRetailerSearch": outstanding_retailer_search,
    "RetailerHome/RetailerOutstandingDetailsGets": retailer_outstanding,
    "RetailerHome/GetRetailerdataById": retailer_by_id, "RetailerHome/GetRetailerByLocation": retailer_by_location,
    "RetailerHome/MobStockistProductSearch": mob_stockist_product_search,
    "RetailerHome/StockistProductSearch": stockist_product_search,
    "RetailerHome/GetProductssearch": products_search,
    "RetailerHome/GetNewProductSearchByStockistID": product_search_by_stockist,
    "RetailerHome/GetRetailerProductSearchBySalesmanId": product_search_by_salesman,
    "StockistHome/GetProductsById": products_by_id, "RetailerHome/GetRetailerByDate": retailer_by_date,
    "RetailerHome/GetPreviousSupplierOrders": previous_supplier_orders,
    "RetailerHome/Savesalesmanpreference": save_salesman_preference,
    "RetailerHome/GetCustomerOrdersForCusPaging": cust_orders_for_customer,
    "RetailerHome/GetCustomerOrdersPaging": cust_orders_for_retailer,
    "RetailerHome/GetCustomerOrderDetails": cust_order_details,
    "RetailerHome/GetStockistByTerm": stockist_by_term,
    "RetailerHome/GetRetailerwiseProductssearch": retailerwise_products_search,
    "RetailerHome/GetRetailerProductSearchByID": retailer_product_search,
    "AdminHome/GetContact": get_contact, "AdminHome/GetOfferForMob": offers,
    "AdminHome/CustomerDeviceInsert": device_insert, "AdminHome/CustomerDeviceDelete": device_delete,
    "Test/Reset": reset, "Test/LastOtp": last_otp,
}.items()}


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def setup(self):            # TLS handshake in the worker thread, not in accept()
        self.request.settimeout(self.timeout)
        self.request = self.server.tls.wrap_socket(self.request, server_side=True)
        super().setup()

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)
        sys.stderr.write("%s %s %s %d %dB %.0fms\n" % (time.strftime("%H:%M:%S"), self.command, self.path, code,
                                                       len(data), (time.time() - self.t0) * 1000))

    def route(self):
        return self.path.split("?")[0].strip("/").lower()

    def do_GET(self):
        self.t0 = time.time()
        if self.route().startswith("images/"):
            with open(os.path.join(HERE, "placeholder.png"), "rb") as f:
                return self.send(200, f.read(), "image/png")
        self.send(404, {"success": False, "msg": "not found: " + self.path})

    do_HEAD = do_GET

    def do_POST(self):
        self.t0 = time.time()
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        fn = ROUTES.get(self.route())
        if not fn:
            return self.send(404, {"success": False, "msg": "unknown path: " + self.path})
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
        except ValueError:
            return self.send(400, {"success": False, "msg": "body is not JSON"})
        if not isinstance(body, dict):
            return self.send(400, {"success": False, "msg": "body must be a JSON object"})
        try:
            with LOCK:
                result = copy.deepcopy(fn(body))
        except Exception as e:  # a bug or odd input: answer, don't hang the client
            return self.send(500, {"success": False, "msg": "server error: %r" % e})
        self.send(200, result)

    def log_message(self, *args):
        pass


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64

    def handle_error(self, request, client_address):
        sys.stderr.write("%s connection error from %s: %s\n" % (time.strftime("%H:%M:%S"), client_address[0],
                                                                sys.exc_info()[1]))


def main():
    tls_dir = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(REPO, "target", "tls"))
    key, pem = os.path.join(tls_dir, "server.key"), os.path.join(tls_dir, "server.pem")
    store = os.path.join(tls_dir, "truststore.p12")
    if not (os.path.exists(key) and os.path.exists(pem)) and os.path.exists(store):
        os.remove(store)                  # stale store without its key: make all three anew
    if not os.path.exists(store):
        subprocess.run(["sh", os.path.join(HERE, "tls.sh"), tls_dir], check=True, stdout=sys.stderr)
    load_seed()
    try:
        httpd = Server((HOST, PORT), Handler)
    except OSError as e:
        if e.errno == errno.EADDRINUSE:
            sys.exit("server.py: port %d on %s is already in use (another stub server running?)" % (PORT, HOST))
        sys.exit("server.py: cannot listen on %s:%d: %s" % (HOST, PORT, e))
    httpd.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    httpd.tls.load_cert_chain(pem, key)
    print("stub server ready on https://%s:%d (tls: %s)" % (HOST, PORT, tls_dir), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
