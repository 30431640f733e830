package com.drarorix.backend

// Stand-in for the app's own backend: the in-memory store behind BackendServer, seeded from
// seed.json, and the JSON views the app's model classes read. Every reply is computed from here.

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.min

typealias J = MutableMap<String, Any?>

class Http(val code: Int, msg: String) : RuntimeException(msg)

fun obj(vararg p: Pair<String, Any?>): J = linkedMapOf(*p)
@Suppress("UNCHECKED_CAST") fun Any?.j() = this as J
fun J.s(k: String) = this[k] as String?
fun J.n(k: String) = (this[k] as Number?)?.toInt() ?: 0
@Suppress("UNCHECKED_CAST") fun J.ls(k: String) = getOrPut(k) { mutableListOf<String>() } as MutableList<String>
@Suppress("UNCHECKED_CAST") fun J.lj(k: String) = getOrPut(k) { mutableListOf<J>() } as MutableList<J>
fun List<J>.id(id: Any?) = firstOrNull { it["id"] == id }
fun <T> List<T>.page(p: Int, size: Int = 10) = drop(p * size).take(size)
fun need(ok: Boolean, code: Int = 400, msg: () -> String) { if (!ok) throw Http(code, msg()) }

val t0: Instant = Instant.now()
fun ts(t: Instant = Instant.now(), ms: Boolean = true): String =
    DateTimeFormatter.ofPattern(if (ms) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(t)
fun ago(days: Any?): Instant = t0.plusSeconds((((days as Number?)?.toDouble() ?: -30.0) * 86400).toLong())

class Store(private val d: J, val base: String) {
    val users = d.lj("users"); val addresses = d.lj("addresses"); val brands = d.lj("brands")
    val influencers = d.lj("influencers"); val categories = d.lj("categories"); val catalogs = d.lj("catalogs")
    val sizeProfiles = d.lj("size_profiles"); val collections = d.lj("collections"); val sales = d.lj("sales")
    val coupons = d.lj("coupons"); val pebbleCategories = d.lj("pebble_categories"); val pebbles = d.lj("pebbles")
    val series = d.lj("series"); val pebbleCollections = d.lj("pebble_collections"); val lives = d.lj("lives")
    val creatorCollections = d.lj("creator_collections"); val reviews = d.lj("reviews"); val orders = mutableListOf<J>()
    val ledger = d.lj("ledger"); val notifications = d.lj("notifications"); val pincodes = d["pincodes"].j()

    val tokens = HashMap<String, String>()            // session token -> user id
    val otps = HashMap<String, String>()              // phone number or email -> last code sent
    val carts = HashMap<String, J>()                  // user id -> {items, coupon, address}
    val wishlists = HashMap<String, LinkedHashMap<String, J>>()
    val likes = HashSet<String>(); val devices = HashMap<String, J>(); val reports = mutableListOf<J>()
    val restoreIds = HashMap<String, String>(); val liveEvents = mutableListOf<J>(); val codChecks = HashMap<String, J>()
    val images = HashMap<String, ByteArray>(); val simpl = mutableListOf<J>(); val analytics = mutableListOf<J>()
    private var seq = 1000
    fun nid(prefix: String) = prefix + (++seq)

    init {
        (users + brands + influencers + catalogs + pebbles + lives + creatorCollections + reviews + ledger)
            .forEach { it.putIfAbsent("created_at", ts(ago(it["days"] ?: -40))) }
        catalogs.forEach { c ->
            c["variants"] = (c["variants"] as List<*>).mapIndexed { i, v -> (v as List<*>).let { obj("id" to "${c["id"]}-v${i + 1}", "attribute" to it[0], "stock" to (it[1] as Number).toInt()) } }.toMutableList()
        }
        pebbles.forEach { it["is_active"] = true; it.putIfAbsent("created_at", ts(ago(-5))) }
        lives.forEach { it["scheduled_at"] = ts(ago((it["hours"] as Number).toDouble() / 24), false) }
        creatorCollections.forEach { it["order"] = creatorCollections.indexOf(it) }
        notifications.forEachIndexed { i, nf -> nf["time"] = ts(ago(-i - 1)) }
        (d["orders"] as List<*>).forEach { o ->
            val o2 = o.j(); val u = users.id(o2["user_id"])!!
            val lines = (o2["items"] as List<*>).map { it as List<*>; obj("catalog_id" to it[0], "variant_id" to "${it[0]}-v${(it[1] as Number).toInt() + 1}", "quantity" to (it[2] as Number).toInt(), "source" to it[3]?.let { s -> obj("id" to s, "type" to "creator_store") }) }
            val placed = placeOrders(u, lines, addresses.id(o2["address"])!!, null, o2.s("payment_mode")!!, ago(o2["days"]))
            placed.forEach { setStatus(it, "confirmed", ago(o2["days"])); if (o2["status"] != "confirmed") setStatus(it, o2.s("status")!!, ago((o2["days"] as Number).toDouble() + 1)) }
        }
    }

    // ---- identity ----
    fun user(token: String?): J = userOrNull(token) ?: throw Http(401, "Please sign in again")
    fun userOrNull(token: String?): J? = token?.removePrefix("Bearer ")?.trim()?.let { tokens[it] }?.let { users.id(it) }
    fun issue(u: J): String = ("tk" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = u.s("id")!! }
    fun sendCode(to: String, phone: Any? = to, digits: Int = 6): String = (1 until digits).fold(1) { a, _ -> a * 10 }.let { it until it * 10 }.random().toString().also { otps[to] = it; println("[backend] message to $phone: your verification code is $it") }
    fun checkCode(to: String?, code: String?) = need(to != null && code != null && otps[to] == code) { "Invalid or expired code" }.also { otps.remove(to) }
    fun newUser(vararg p: Pair<String, Any?>): J {
        val n = nid(""); return obj("id" to "u$n", "customer_id" to "cu$n", "created_at" to ts(), "brand_following" to mutableListOf<String>(), "influencer_following" to mutableListOf<String>(), *p).also { users += it }
    }
    fun influencerOf(u: J?): J? = if (u?.get("creator_status") == "accepted") influencers.firstOrNull { it["user_id"] == u["id"] } else null
    fun creator(token: String?): J = influencerOf(user(token)) ?: throw Http(403, "Only creators can do this")

    /** What accepting a creator application does (no app route does it; tests may call it). */
    fun acceptCreator(userId: String): J {
        val u = users.id(userId)!!; val a = u["application"]?.j() ?: obj()
        u["creator_status"] = "accepted"
        return influencerOf(u) ?: obj("id" to nid("in"), "user_id" to userId, "name" to (a["full_name"] ?: u["full_name"]), "username" to (a["username"] ?: u["username"] ?: u["id"]),
            "bio" to "", "followers_count" to 0, "external_links" to mutableListOf<String>(), "social_account" to a["social_account"], "featured" to mutableListOf<String>(),
            "profile_image" to a["profile_image"]?.j()?.get("src"), "cover_img" to a["cover_image"]?.j()?.get("src"), "created_at" to ts()).also { influencers += it }
    }

    /** Confirms a checkout group's orders (a verified COD order) and empties the cart it came from. */
    fun confirm(group: String?) = orders.filter { it["group"] == group && it["status"] == "initiated" }.onEach { setStatus(it, "confirmed") }
        .also { os -> os.firstOrNull { it["via"] == "cart" }?.let { carts[it.s("user_id")]?.apply { lj("items").clear(); remove("coupon") } } }

    /** Marks a checkout group paid: only test code calls this, payments never complete here. */
    fun pay(groupId: String) = confirm(groupId)

    // ---- small views ----
    fun src(x: Any?): String = (x as? String)?.takeIf { it.startsWith("http") } ?: "${base}media/img/${x ?: "blank"}.png"
    fun img(x: Any?, w: Int = 600, h: Int = 800) = obj("src" to src(x), "height" to h, "width" to w)
    fun money(v: Number) = obj("iso" to "INR", "value" to v.toInt())
    fun phone(n: Any?) = n?.let { obj("prefix" to "+91", "number" to it) }
    fun brandInfo(b: J?) = b?.let { obj("id" to it["id"], "name" to it["name"], "logo" to img(it["logo"] ?: "logo-${it["id"]}", 200, 200), "is_cod_available" to (it["cod"] == true)) }
    fun brand(b: J, u: J?) = brandInfo(b)!! + obj("username" to b["username"], "lname" to b["lname"], "cover_img" to img(b["cover_img"] ?: "cover-${b["id"]}", 1080, 480),
        "bio" to b["bio"], "website" to b["website"], "cod" to (b["cod"] == true).toString(), "policies" to b["policies"], "followers_count" to b["followers_count"],
        "is_followed_by_user" to (u?.ls("brand_following")?.contains(b["id"]) == true), "registered_name" to b["registered_name"], "created_at" to b["created_at"], "updated_at" to b["created_at"])
    fun infBasic(i: J, u: J?) = obj("id" to i["id"], "name" to i["name"], "profile_image" to img(i["profile_image"] ?: "avatar-${i["id"]}", 220, 220), "is_followed_by_user" to (u?.ls("influencer_following")?.contains(i["id"]) == true))
    fun influencer(i: J, u: J?) = infBasic(i, u) + obj("username" to i["username"], "bio" to i["bio"], "cover_img" to img(i["cover_img"] ?: "cover-${i["id"]}", 1080, 480),
        "external_links" to i.ls("external_links"), "social_account" to i["social_account"], "followers_count" to i["followers_count"], "created_at" to i["created_at"], "updated_at" to i["created_at"])

    fun me(u: J): J = obj("id" to u["id"], "customer_id" to u["customer_id"], "user_id" to u["id"], "full_name" to (u["full_name"] ?: ""), "email" to u["email"], "gender" to u["gender"], "dob" to u["dob"],
        "phone_no" to phone(u["phone"]), "profile_image" to img(u["profile_image"] ?: "avatar-${u["id"]}", 220, 220), "role" to (if (influencerOf(u) != null) "influencer" else "customer"),
        "type" to "customer", "username" to u["username"], "cart_id" to "cart-${u["id"]}", "created_via" to (u["created_via"] ?: "phone"), "phone_verified" to (u["phone"] != null),
        "phone_verified_at" to u["created_at"], "email_verified" to (u["email_verified"] ?: (u["email"] != null)), "email_verified_at" to u["created_at"],
        "influencer_info" to influencerOf(u)?.let { obj("_id" to it["id"], "name" to it["name"], "profile_image" to img(it["profile_image"] ?: "avatar-${it["id"]}", 220, 220)) })

    // ---- catalog ----
    fun catalog(id: Any?) = catalogs.id(id) ?: throw Http(404, "Product not found")
    fun stock(c: J) = c.lj("variants").sumOf { it.n("stock") }
    fun stockStatus(n: Int) = if (n <= 0) "out_of_stock" else if (n <= 5) "low_in_stock" else "in_stock"
    fun off(c: J): Int = (c["discount"] as List<*>?)?.let { (t, v, mx) ->
        val r = c.n("retail"); if (t == "percent_off") min((v as Number).toInt() * r / 100, (mx as Number).toInt()) else (v as Number).toInt() } ?: 0
    fun price(c: J) = c.n("retail") - off(c)
    fun saleOf(c: J) = sales.firstOrNull { c["id"] in it.ls("catalog_ids") }
    fun discountInfo(c: J) = (c["discount"] as List<*>?)?.let { (t, v, mx) ->
        obj("id" to "d-${c["id"]}", "catalog_id" to c["id"], "type" to t, "value" to v, "max_value" to mx, "is_active" to true, "sale_id" to saleOf(c)?.get("id"),
            "variants_id" to c.lj("variants").map { it["id"] }, "valid_after" to ts(ago(-60), false), "valid_before" to ts(ago(365), false), "created_at" to c["created_at"]) }
    fun variant(c: J, v: J) = obj("id" to v["id"], "attribute" to v["attribute"], "sku" to "${c["id"]}-${v["attribute"]}".uppercase(), "inventory_id" to "inv-${v["id"]}", "is_deleted" to false,
        "inventory_info" to obj("id" to "inv-${v["id"]}", "catalog_id" to c["id"], "variant_id" to v["id"], "sku" to "${c["id"]}-${v["attribute"]}".uppercase(), "unit_in_stock" to v.n("stock"),
            "status" to obj("value" to stockStatus(v.n("stock")), "created_at" to c["created_at"]), "created_at" to c["created_at"], "updated_at" to ts()))
    fun catPath(id: Any?): List<J> = categories.id(id)?.let { catPath(it["parent"]) + it } ?: emptyList()
    fun cat(c: J, u: J? = null): J = obj("id" to c["id"], "name" to c["name"], "slug" to c.s("name")!!.lowercase().replace(' ', '-'), "description" to c["description"],
        "brand_id" to c["brand_id"], "brand_info" to brandInfo(brands.id(c["brand_id"])), "base_price" to money(c.n("base")), "retail_price" to money(c.n("retail")),
        "transfer_price" to money(c.n("retail") * 8 / 10), "discount_id" to c["discount"]?.let { "d-${c["id"]}" }, "discount_info" to discountInfo(c),
        "featured_image" to img(c["id"]), "variant_type" to c["variant_type"], "variants" to c.lj("variants").map { variant(c, it) }, "inventory_status" to stockStatus(stock(c)),
        "eta" to obj("min" to 3, "max" to 6, "unit" to "days"), "hsn_code" to "6204", "specs" to (c["specs"] as List<*>?)?.map { (it as List<*>).let { s -> obj("name" to s[0], "value" to s[1]) } },
        "size_profile" to c["size_profile"], "cod_available" to (brands.id(c["brand_id"])?.get("cod") == true), "commission_rate" to 10,
        "content_info" to pebbles.filter { it["is_active"] == true && c["id"] in it.ls("catalog_ids") }.map { obj("id" to "ct-${it["id"]}", "is_active" to true, "is_processed" to true, "media_id" to "m-${it["id"]}", "media_type" to "video", "type" to "pebble", "media_info" to media(it.s("id")!!)) },
        "status" to obj("name" to "active", "value" to "active", "created_at" to c["created_at"]), "category_path" to catPath(c["category"]).map { it["id"] },
        "isWishListed" to (u != null && wishlists[u["id"]]?.containsKey(c["id"]) == true), "created_at" to c["created_at"], "updated_at" to c["created_at"])
    fun cats(ids: List<*>, u: J? = null) = ids.mapNotNull { catalogs.id(it) }.map { cat(it, u) }
    fun words(t: String?) = t.orEmpty().lowercase().split(' ', '#', '-').filter { it.isNotBlank() }
    fun matches(q: String?, vararg text: Any?) = words(q).all { w -> text.any { it?.toString()?.lowercase()?.contains(w) == true } }

    // ---- pebbles ----
    fun media(id: String) = obj("id" to "m-$id", "hls_playback_url" to "${base}media/hls/$id.m3u8", "thumbnail_url" to listOf("${base}media/img/${id}_thumb.0000001.jpg"),
        "cloudfront_url" to "${base}media/hls/$id.m3u8", "url" to "${base}media/hls/$id.m3u8", "dimensions" to obj("height" to 1280, "width" to 720), "duration" to 1.0,
        "framerate" to 1.0, "is_portrait" to true, "file_type" to "video/mp2t", "filename" to "$id.ts", "src_bucket" to "local", "created_at" to ts(t0))
    fun hashtags(p: J) = Regex("#(\\w+)").findAll(p.s("caption").orEmpty()).map { it.groupValues[1].lowercase() }.toList()
    fun pebble(p: J, u: J?): J = obj("id" to p["id"], "caption" to p["caption"], "type" to "pebble", "media_type" to "video", "media_id" to "m-${p["id"]}", "media_info" to media(p.s("id")!!),
        "brand_ids" to p.ls("brand_ids"), "brand_info" to p.ls("brand_ids").mapNotNull { brandInfo(brands.id(it)) },
        "influencer_ids" to p.ls("influencer_ids"), "influencer_info" to p.ls("influencer_ids").mapNotNull { influencers.id(it)?.let { i -> infBasic(i, u) } },
        "catalog_ids" to p.ls("catalog_ids"), "catalog_info" to cats(p.ls("catalog_ids")), "like_count" to p.n("like_count"), "comment_count" to p.n("comment_count"), "view_count" to p.n("view_count"),
        "is_liked_by_user" to (u != null && "pebble:${p["id"]}:${u["id"]}" in likes), "is_active" to p["is_active"], "created_at" to p["created_at"], "hashtags" to hashtags(p),
        "category_path" to pebbleCategories.id(p["category"])?.let { listOf(listOfNotNull(it.s("parent"), it.s("id")).joinToString("/", "/")) })
    fun activePebbles() = pebbles.filter { it["is_active"] == true }.sortedByDescending { it.s("created_at") }
    fun seriesView(s: J, u: J?) = obj("id" to s["id"], "name" to s["name"], "thumbnail" to img("series-${s["id"]}", 720, 1280), "pebble_ids" to s.ls("pebble_ids"),
        "pebble_info" to s.ls("pebble_ids").mapNotNull { pebbles.id(it) }.filter { it["is_active"] == true }.map { pebble(it, u) }, "is_active" to true, "created_at" to ts(t0), "updated_at" to ts(t0))
    fun pebbleCategory(c: J) = obj("id" to c["id"], "name" to c["name"], "parent_id" to c["parent"], "ancestors_id" to c["parent"]?.let { listOf(it) }, "thumbnail" to img("pcat-${c["id"]}", 300, 300))

    // ---- lives ----
    fun live(l: J) = obj("id" to l["id"], "name" to l["name"], "slug" to l.s("name")!!.lowercase().replace(' ', '-'), "scheduled_at" to l["scheduled_at"], "created_at" to l["created_at"],
        "status" to l["status"]?.let { obj("name" to it, "created_at" to (l["status_at"] ?: l["created_at"])) }, "catalog_ids" to l.ls("catalog_ids"), "influencer_ids" to l.ls("influencer_ids"),
        "influencer_name" to influencers.id(l.ls("influencer_ids").firstOrNull())?.get("name"), "featured_image" to img(l["featured_image"] ?: "live-${l["id"]}", 720, 1280),
        "stream_end_image" to img(l["stream_end_image"] ?: "live-end-${l["id"]}", 720, 1280), "viewers" to l.n("viewers"),
        "ivs" to obj("channel" to obj("arn" to "arn:live:channel/${l["id"]}", "latency_mode" to "LOW", "name" to l["id"], "type" to "STANDARD"),
            "ingestion" to obj("server_url" to base.removePrefix("http://").removePrefix("https://") + "media/ingest/${l["id"]}", "stream_key" to "sk-${l["id"]}"),
            "playback" to obj("playback_url" to "${base}media/hls/live-${l["id"]}.m3u8")))

    // ---- addresses ----
    fun address(a: J?) = a?.let {
        val ph = phone(a["phone"]); val st = obj("iso_code" to a["state_iso"], "name" to a["state"])
        obj("id" to a["id"], "_id" to a["id"], "display_name" to a["display_name"], "line1" to a["line1"], "line2" to (a["line2"] ?: ""), "district" to a["district"], "city" to a["city"],
            "state" to st, "postal_code" to a["postal_code"], "country" to obj("iso_code" to "IND", "name" to "India"), "contact_number" to ph, "phone_no" to ph, "phone_number" to ph,
            "plain_address" to listOf(a["line1"], a["line2"], a["city"], a["state"], a["postal_code"]).filter { it != null && it != "" }.joinToString(", "),
            "is_default_address" to (a["is_default_address"] == true), "is_billing_address" to true, "is_shipping_address" to true)
    }
    /** Reads an address body as the app sends it (AddAddressRequest, EditAddressRequest, ExpressCheckout address...). */
    fun readAddress(b: J, into: J = obj()): J {
        for (k in listOf("display_name", "line1", "line2", "district", "city", "postal_code")) b[k]?.let { into[k] = it }
        b["state"]?.j()?.let { into["state"] = it["name"] ?: into["state"]; into["state_iso"] = it["iso_code"] ?: into["state_iso"] }
        (b["contact_number"] ?: b["phone_no"] ?: b["phone_number"])?.j()?.get("number")?.let { into["phone"] = it }
        b["is_default_address"]?.let { into["is_default_address"] = it }
        return into
    }
    fun pin(code: String?): List<J> = (pincodes[code] as List<*>?)?.let { listOf(obj("Status" to "Success", "PostOffice" to listOf(obj("District" to it[0], "State" to it[1])))) }
        ?: listOf(obj("Status" to "Error", "PostOffice" to null))

    // ---- cart, coupons, orders ----
    fun cartOf(u: J) = carts.getOrPut(u.s("id")!!) { obj("items" to mutableListOf<J>(), "created_at" to ts()) }
    fun lineCatalog(l: J) = catalog(l["catalog_id"])
    fun variantOf(c: J, vid: Any?) = c.lj("variants").id(vid) ?: throw Http(400, "Please select a size")
    fun eligible(cp: J, lines: List<J>) = lines.filter { cp["on"] != "brand" || lineCatalog(it)["brand_id"] in cp.ls("ids") }.sumOf { price(lineCatalog(it)) * it.n("quantity") }
    fun couponValue(cp: J, lines: List<J>): Int {
        val e = eligible(cp, lines); if (e == 0 || e < cp.n("min")) return 0
        return min(e, if (cp["type"] == "percent_off") min(cp.n("value") * e / 100, cp.n("max")) else cp.n("value"))
    }
    fun coupon(code: Any?) = coupons.firstOrNull { it.s("code").equals(code as String?, true) }
    fun couponView(cp: J) = obj("id" to cp["id"], "code" to cp["code"], "title" to cp["title"], "description" to cp["description"], "type" to cp["type"], "value" to cp["value"],
        "applicable_on" to obj("name" to cp["on"], "ids" to cp.ls("ids")), "min_purchase_value" to money(cp.n("min")), "max_discount" to money(cp.n("max")), "status" to "active",
        "valid_after" to ts(ago(-60), false), "valid_before" to ts(ago(365), false), "logo" to img("coupon-${cp["id"]}", 120, 120))
    fun line(l: J, u: J?): J {
        val c = lineCatalog(l); val ci = cat(c, u)
        return obj("id" to l["id"], "catalog_id" to c["id"], "variant_id" to l["variant_id"], "quantity" to l["quantity"], "brand_id" to c["brand_id"], "brand_info" to ci["brand_info"],
            "catalog_info" to ci, "base_price" to ci["base_price"], "retail_price" to ci["retail_price"], "transfer_price" to ci["transfer_price"], "discounted_price" to money(price(c)),
            "discount_id" to ci["discount_id"], "discount_info" to ci["discount_info"], "source" to l["source"])
    }
    fun totals(lines: List<J>, cp: J?): J {
        val mrp = lines.sumOf { lineCatalog(it).n("base") * it.n("quantity") }; val sell = lines.sumOf { price(lineCatalog(it)) * it.n("quantity") }
        val cv = cp?.let { couponValue(it, lines) } ?: 0
        return obj("total_price" to money(mrp), "total_discount" to money(mrp - sell), "coupon_value" to cp?.let { money(cv) }, "grand_total" to money(sell - cv))
    }
    fun cart(u: J): J {
        val c = cartOf(u); val lines = c.lj("items"); val cp = coupon(c["coupon"])?.takeIf { couponValue(it, lines) > 0 }
        if (cp == null) c.remove("coupon")
        val a = address(addresses.id(c["address"]) ?: defaultAddress(u))
        return obj("id" to "cart-${u["id"]}", "user_id" to u["id"], "items" to lines.map { line(it, u) }, "billing_address" to a, "shipping_address" to a,
            "coupon" to cp?.let { couponView(it) }, "created_at" to c["created_at"], "updated_at" to ts()) + totals(lines, cp)
    }
    fun defaultAddress(u: J) = addresses.filter { it["user_id"] == u["id"] }.let { l -> l.firstOrNull { it["is_default_address"] == true } ?: l.firstOrNull() }
    fun addLine(u: J, b: J) {
        val c = catalog(b["catalog_id"]); val v = variantOf(c, b["variant_id"]); val lines = cartOf(u).lj("items")
        val l = lines.firstOrNull { it["variant_id"] == v["id"] }; val q = (l?.n("quantity") ?: 0) + ((b["quantity"] as Number?)?.toInt() ?: 1)
        need(q <= v.n("stock")) { if (v.n("stock") == 0) "${c["name"]} (${v["attribute"]}) is out of stock" else "Only ${v.n("stock")} left of ${c["name"]} (${v["attribute"]})" }
        if (l != null) l["quantity"] = q else lines += obj("id" to nid("ci"), "catalog_id" to c["id"], "variant_id" to v["id"], "quantity" to q, "source" to b["source"])
    }
    fun riskCheck(u: J, lines: List<J>): J {
        val codBrands = lines.all { brands.id(lineCatalog(it)["brand_id"])?.get("cod") == true }
        val cancelled = orders.count { it["user_id"] == u["id"] && it["payment_mode"] == "cod" && it["status"] == "cancelled" }
        val total = lines.sumOf { price(lineCatalog(it)) * it.n("quantity") }
        val high = !codBrands || cancelled >= 2 || total > 20000 || lines.isEmpty()
        val r = obj("request_id" to nid("req"), "risk_flag" to if (high) "High Risk" else "Low Risk", "score" to if (high) 80 else 10,
            "reason" to when { lines.isEmpty() -> "empty order"; !codBrands -> "brand does not offer cash on delivery"; cancelled >= 2 -> "cancelled COD orders"; total > 20000 -> "order value above COD limit"; else -> "ok" })
        codChecks[r.s("request_id")!!] = r + obj("user_id" to u["id"])
        return obj("status_code" to 200, "msg" to "success", "data" to r)
    }
    /** One order per brand, all in one checkout group; stock is held as soon as the order exists. */
    fun placeOrders(u: J, lines: List<J>, addr: J?, couponCode: Any?, mode: String, at: Instant = Instant.now()): List<J> {
        need(lines.isNotEmpty()) { "Your cart is empty" }
        need(addr != null) { "Please add a delivery address" }
        lines.forEach { l -> val c = lineCatalog(l); val v = variantOf(c, l["variant_id"]); need(l.n("quantity") in 1..v.n("stock")) { "${c["name"]} (${v["attribute"]}) has only ${v.n("stock")} left" } }
        val cp = coupon(couponCode)?.takeIf { couponValue(it, lines) > 0 }; val group = nid("grp")
        val byBrand = lines.groupBy { lineCatalog(it).s("brand_id")!! }
        val couponBrand = cp?.let { byBrand.maxByOrNull { (_, ls) -> eligible(it, ls) }?.key }
        return byBrand.map { (bid, ls) ->
            ls.forEach { l -> variantOf(lineCatalog(l), l["variant_id"]).let { it["stock"] = it.n("stock") - l.n("quantity") } }
            val cv = if (bid == couponBrand) couponValue(cp!!, lines) else 0
            obj("id" to nid("o"), "order_id" to "ORD${seq}", "group" to group, "user_id" to u["id"], "brand_id" to bid, "address" to address(addr), "payment_mode" to mode,
                "coupon" to if (cv > 0) cp!!["code"] else null, "coupon_id" to if (cv > 0) cp!!["id"] else null, "coupon_value" to cv, "created_at" to ts(at), "status" to "initiated",
                "history" to mutableListOf(obj("code" to "initiated", "created_at" to ts(at), "msg" to "Order placed")),
                "items" to ls.map { l -> val c = lineCatalog(l); obj("id" to nid("oi"), "catalog_id" to c["id"], "variant_id" to l["variant_id"], "quantity" to l.n("quantity"),
                    "base" to c.n("base"), "retail" to c.n("retail"), "price" to price(c), "source" to l["source"], "status" to "initiated",
                    "history" to mutableListOf(obj("code" to "initiated", "created_at" to ts(at)))) }.toMutableList())
                .also { orders += it; notifications += obj("user_id" to u["id"], "title" to "Order ${it["order_id"]} placed", "body" to "We have your order from ${brands.id(bid)?.get("name")}.", "page" to "order page", "target" to it["id"], "time" to ts(at)) }
        }
    }
    fun setStatus(o: J, code: String, at: Instant = Instant.now()) {
        o["status"] = code; o.lj("history") += obj("code" to code, "created_at" to ts(at), "msg" to "Order $code")
        o.lj("items").filter { it["status"] != "cancelled" }.forEach { it["status"] = code; it.lj("history") += obj("code" to code, "created_at" to ts(at)) }
        if (code == "failed") o.lj("items").forEach { restock(it) }
    }
    fun restock(i: J) = variantOf(catalog(i["catalog_id"]), i["variant_id"]).let { it["stock"] = it.n("stock") + i.n("quantity") }
    fun groupTotal(g: String) = orders.filter { it["group"] == g }.sumOf { o -> o.lj("items").sumOf { it.n("price") * it.n("quantity") } - o.n("coupon_value") }
    /** The app names a cancellation by who made it: a user's is "cancel-user". */
    fun code(c: Any?) = if (c == "cancelled") "cancel-user" else c
    fun codes(h: List<J>) = h.map { it + obj("code" to code(it["code"])) }
    fun order(o: J): J {
        val b = brands.id(o["brand_id"]); val items = o.lj("items")
        val mrp = items.sumOf { it.n("base") * it.n("quantity") }; val sell = items.sumOf { it.n("price") * it.n("quantity") }
        return obj("id" to o["id"], "order_id" to o["order_id"], "brand_info" to brandInfo(b)!! + obj("registered_name" to b?.get("registered_name"), "fulfillment_email" to "orders@${b?.get("username")}.example", "fulfillment_cc_email" to listOf<String>()),
            "items" to items.map { i -> val c = catalog(i["catalog_id"]); val v = variantOf(c, i["variant_id"]); val ci = cat(c)
                obj("id" to i["id"], "catalog_id" to c["id"], "variant_id" to v["id"], "quantity" to i["quantity"], "catalog_info" to ci + obj("variant" to variant(c, v)),
                    "base_price" to money(i.n("base")), "retail_price" to money(i.n("retail")), "total_price" to money(i.n("price") * i.n("quantity")), "discount_id" to ci["discount_id"],
                    "discount_info" to ci["discount_info"], "offer_value" to money((i.n("retail") - i.n("price")) * i.n("quantity")), "source" to i["source"], "refund_detail" to i["refund"],
                    "item_status" to obj("code" to code(i["status"]), "created_at" to i.lj("history").last()["created_at"], "meta" to obj("reason" to i["reason"])), "item_status_history" to codes(i.lj("history"))) },
            "coupon_id" to o["coupon_id"], "coupon_info" to o["coupon"]?.let { obj("code" to it, "value" to money(o.n("coupon_value"))) },
            "total_price" to money(mrp), "total_discount" to money(mrp - sell), "total_offer" to money(o.n("coupon_value")), "grand_total" to money(sell - o.n("coupon_value")),
            "shipping_address" to o["address"], "billing_address" to o["address"], "order_status" to obj("code" to code(o["status"]), "created_at" to o.lj("history").last()["created_at"]),
            "order_status_history" to codes(o.lj("history")), "created_at" to o["created_at"], "updated_at" to o.lj("history").last()["created_at"],
            "tracking_id" to if (o["status"] in listOf("shipped", "delivered")) "TRK${o["order_id"]}" else null, "courier_name" to if (o["status"] in listOf("shipped", "delivered")) "Local Courier" else null,
            "payment_mode" to o["payment_mode"], "refund_details" to items.mapNotNull { it["refund"] }.ifEmpty { null })
    }

    // ---- creator money ----
    /** Commission credits come from order lines bought through the creator; debits are withdrawals. */
    fun credits(i: J) = orders.filter { it["status"] !in listOf("initiated", "failed", "cancelled") }.flatMap { o ->
        o.lj("items").filter { it["status"] != "cancelled" && it["source"]?.j()?.get("id") == i["id"] }.map { it to o } }.map { (it, o) ->
        val c = catalog(it["catalog_id"]); val value = it.n("price") * it.n("quantity"); val com = value / 10; val tds = com * 5 / 100.0
        obj("id" to "cr-${it["id"]}", "type" to "credit", "created_at" to o["created_at"], "order_no" to o["order_id"], "order_value" to money(value),
            "catalog_info" to obj("id" to c["id"], "name" to c["name"], "brand_id" to c["brand_id"], "brand_name" to brands.id(c["brand_id"])?.get("name"), "commission_rate" to 10,
                "eta" to obj("min" to 3, "max" to 6, "unit" to "days"), "featured_image" to img(c["id"]), "hsn_code" to "6204", "transfer_price" to money(c.n("retail") * 8 / 10), "variant_type" to c["variant_type"]),
            "commission_value" to com, "tds" to obj("tds_in_percentage" to 5, "amount" to tds), "final_amount" to com - tds, "transaction_type" to "commission",
            "status" to if (o["status"] == "delivered") "success" else "pending", "reference" to obj("id" to o["id"], "type" to "order", "status" to o["status"]))
    }
    fun debits(i: J) = ledger.filter { it["influencer_id"] == i["id"] && it["type"] == "debit" }.map { l ->
        obj("id" to l["id"], "type" to "debit", "created_at" to l["created_at"], "debit_amount" to l.n("amount"), "final_amount" to l.n("amount").toDouble(), "transaction_type" to "withdrawal",
            "payout_information" to (l["payout_information"] ?: i["payout_information"]), "status" to l["status"], "reference" to obj("id" to l["id"], "type" to "debit_request", "status" to l["status"])) }
    fun balance(i: J) = credits(i).filter { it["status"] == "success" }.sumOf { (it["final_amount"] as Double) }.toInt() - debits(i).sumOf { it.n("debit_amount") }
    fun inRange(e: J, from: String?, to: String?) = e.s("created_at")!!.take(10).let { (from.isNullOrBlank() || it >= from.take(10)) && (to.isNullOrBlank() || it <= to.take(10)) }
}

operator fun J.plus(o: J): J = LinkedHashMap(this).also { it.putAll(o) }
