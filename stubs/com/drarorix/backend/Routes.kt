package com.drarorix.backend

// Stand-in for the app's own backend: every route api/Api.kt is called with, on every host the
// code names, answered from the Store. "host:" before a path limits a route to hosts starting so.

import com.google.gson.reflect.TypeToken
import java.util.Base64
import okhttp3.mockwebserver.RecordedRequest

class Raw(val v: Any?)

class Req(val rq: RecordedRequest, val host: String, val pv: List<String>, private val st: Store) {
    val url = rq.requestUrl!!
    fun q(k: String): String? = url.queryParameter(k)
    fun qs(k: String) = url.queryParameterValues(k).filterNotNull().filter { it.isNotEmpty() }
    val page get() = q("page")?.toIntOrNull() ?: 0
    val size get() = q("size")?.toIntOrNull() ?: 10
    val bytes: ByteArray by lazy { rq.body.readByteArray() }
    val body: J by lazy { if (bytes.isEmpty()) obj() else BackendServer.gson.fromJson<J>(String(bytes), object : TypeToken<J>() {}.type) ?: obj() }
    val token get() = rq.getHeader("Authorization")
    val user get() = st.user(token)
    val userOrNull get() = st.userOrNull(token)
    operator fun get(i: Int) = pv[i]
    fun b(k: String) = body[k]?.j() ?: obj()
}

class Route(spec: String, val h: (Req) -> Any?) {
    val method = spec.substringBefore(' ')
    val host = spec.substringAfter(' ').substringBefore(':', "").ifEmpty { null }
    val rx = Regex(spec.substringAfter(' ').substringAfter(':').replace(".", "\\.").replace(Regex("\\{\\w+}"), "([^/]+)"))
}

fun Store.routes(): List<Route> {
    fun R(spec: String, h: (Req) -> Any?) = Route(spec, h)
    fun ids(r: Req) = r.qs("id") + r.qs("fid")
    fun email(e: Any?) = (e as String?)?.trim()?.lowercase()?.also { need(Regex("[^@\\s]+@[^@\\s]+\\.[a-z]+").matches(it)) { "Please enter a valid email" } }
    fun phoneNo(p: Any?) = ((p as? Map<*, *>)?.get("number") ?: p)?.toString()?.trim()?.also { need(Regex("\\d{10}").matches(it)) { "Please enter a valid 10 digit phone number" } }
    fun signIn(u: J) = issue(u)
    fun byIds(l: List<J>, idl: List<*>) = idl.mapNotNull { l.id(it) }
    fun searchCatalog(r: Req, brandId: String?) = catalogs.filter { (brandId == null || it["brand_id"] == brandId) && matches(r.q("query"), it["name"], it["description"], brands.id(it["brand_id"])?.get("name"), categories.id(it["category"])?.get("name")) }
    fun shopSearch(r: Req, brandId: String? = null) = obj(
        "brand" to brands.filter { matches(r.q("query"), it["name"], it["username"]) && brandId == null }.map { brandInfo(it) },
        "catalog" to searchCatalog(r, brandId).page(r.page, 20).map { cat(it, r.userOrNull) },
        "content" to activePebbles().filter { matches(r.q("query"), it["caption"]) && brandId == null }.take(20).map { obj("id" to it["id"], "caption" to it["caption"], "media_info" to media(it.s("id")!!)) },
        "influencer" to influencers.filter { matches(r.q("query"), it["name"], it["username"]) && brandId == null }.map { infBasic(it, r.userOrNull) })
    fun allTags() = activePebbles().flatMap { hashtags(it) }.distinct() + pebbleCollections.flatMap { it.ls("hashtags") }.distinct()
    fun pebbles(r: Req, f: (J) -> Boolean) = activePebbles().filter(f).page(r.page).map { pebble(it, r.userOrNull) }
    fun lvl(parent: String?) = categories.filter { it["parent"] == parent }
    fun follow(r: Req, kind: String, on: Boolean): Boolean {
        val u = r.user; val id = r.body.s("id"); val e = (if (kind == "brand") brands else influencers).id(id) ?: throw Http(404, "Not found")
        val l = u.ls("${kind}_following"); if (on != (id in l)) { if (on) l += id!! else l -= id!!; e["followers_count"] = e.n("followers_count") + if (on) 1 else -1 }
        return true
    }
    fun cartFor(r: Req, uid: String?): J = r.user.also { need(uid == null || uid == it["id"] || uid == it["customer_id"], 403) { "Not your cart" } }
    fun wish(u: J) = wishlists.getOrPut(u.s("id")!!) { LinkedHashMap() }
    fun wishAdd(r: Req, cid: Any?, src: Any?): Boolean { catalog(cid); wish(r.user)[cid as String] = obj("catalog_id" to cid, "source" to src?.j()?.let { s -> s + obj("username" to (influencers.id(s["id"])?.get("username") ?: "")) }); return true }
    fun lines(items: Any?): List<J> = (items as List<*>? ?: emptyList<Any>()).map { it.j() + obj("quantity" to ((it.j()["quantity"] as Number?)?.toInt() ?: 1)) }
    fun codReply(os: List<J>, u: J, req: String?) = obj("order_id" to os[0]["group"], "razorpay_id" to "cod_${os[0]["group"]}", "amount" to groupTotal(os[0].s("group")!!),
        "go_kwik" to listOf(obj("statusCode" to 200, "statusMessage" to "success", "data" to obj("request_id" to req, "lorsalix_oid" to os[0]["group"], "order_status" to "pending",
            "total" to groupTotal(os[0].s("group")!!).toString(), "moid" to os[0]["group"], "mid" to "drarorix-store", "phone" to (u["phone"] ?: ""), "order_type" to "cod"))))
    fun codCheck(u: J, req: String?) = codChecks[req].also { need(it != null && it["user_id"] == u["id"]) { "Please check cash on delivery again" } }!!.also { need(it["risk_flag"] != "High Risk") { "Cash on delivery is not available for this order" } }
    fun expressAddress(u: J, a: J): J = addresses.id(a["id"])?.takeIf { it["user_id"] == u["id"] } ?: readAddress(a, obj("id" to nid("a"), "user_id" to u["id"]))
    fun myCollection(r: Req, id: Any?) = creatorCollections.id(id)?.also { need(it["influencer_id"] == creator(r.token)["id"], 403) { "Not your collection" } } ?: throw Http(404, "Collection not found")
    fun collectionOut(c: J) = c + obj("image" to img(c["image"] ?: "cc-${c["id"]}", 600, 600), "slug" to c.s("name")!!.lowercase().replace(' ', '-'), "updated_at" to (c["updated_at"] ?: c["created_at"]))
    fun myLive(r: Req) = lives.id(r[0])?.also { need(creator(r.token)["id"] in it.ls("influencer_ids"), 403) { "Not your live stream" } } ?: throw Http(404, "Live stream not found")
    fun ledgerFor(r: Req): List<J> { val i = creator(r.token); return (credits(i) + debits(i)).filter { inRange(it, r.q("start_date"), r.q("end_date")) && (r.q("status") !in listOf("success", "pending", "failed") || it["status"] == r.q("status")) } }
    fun patchUser(u: J, m: J) {
        m["full_name"]?.let { u["full_name"] = it }; m["dob"]?.let { u["dob"] = it }; m["gender"]?.let { u["gender"] = it }
        m["profile_image"]?.j()?.get("src")?.let { u["profile_image"] = it }
        m["email"]?.let { e -> email(e)!!.let { need(users.none { o -> o !== u && o["email"] == it }, 409) { "This email is already in use" }; u["email"] = it } }
        m["phone_no"]?.let { p -> phoneNo(p)!!.let { need(users.none { o -> o !== u && o["phone"] == it }, 409) { "This phone number is already in use" }; u["phone"] = it } }
    }
    fun pdf(vararg lines: String) = Raw(BackendServer.pdf(lines.toList()))
    fun S(spec: String, h: (Req) -> Any?) = Route(spec.replace(" ", " checkout:")) { r ->
        try { Raw(obj("status_code" to 200, "status_message" to "success", "data" to h(r))) } catch (e: Http) { Raw(obj("status_code" to e.code, "status_message" to e.message)) } }
    fun group(r: Req): Triple<String, List<J>, J> { val g = r.body.s("lorsalix_oid") ?: r.body.s("moid") ?: r.q("moid")
        val os = orders.filter { it["group"] == g }; need(g != null && os.isNotEmpty(), 404) { "Order not found" }; return Triple(g!!, os, users.id(os[0]["user_id"])!!) }

    return listOf(
        // ---- sign-in and profile (entity.*) ----
        R("POST customer/otp/generate") { r -> sendCode(phoneNo(r.body["phone_no"]) ?: throw Http(400, "Please enter your phone number")); "OTP sent" },
        R("POST customer/otp/confirm") { r ->
            val ph = phoneNo(r.body["phone_no"]); checkCode(ph, r.body.s("otp"))
            signIn(users.firstOrNull { it["phone"] == ph } ?: newUser("phone" to ph, "created_via" to "phone"))
        },
        R("POST customer/social/login") { r -> val e = email(r.body["email"])
            signIn(users.firstOrNull { it["email"] == e } ?: newUser("email" to e, "full_name" to r.body["full_name"], "profile_image" to r.b("profile_image")["src"], "created_via" to r.body["type"])) },
        R("POST customer/email/signup") { r -> val e = email(r.body["email"])
            need(users.none { it["email"] == e }, 409) { "An account with this email exists" }; need(r.body.s("password").orEmpty().length >= 6) { "Password must have at least 6 characters" }
            need(r.body["password"] == r.body["confirm_password"]) { "Passwords do not match" }
            sendCode(e!!); signIn(newUser("email" to e, "password" to r.body["password"], "email_verified" to false, "created_via" to "email")) },
        R("POST customer/email/login") { r -> val e = email(r.body["email"])
            signIn(users.firstOrNull { it["email"] == e && it["password"] != null && it["password"] == r.body["password"] } ?: throw Http(401, "Wrong email or password")) },
        R("POST user/forgot-password") { r -> val e = email(r.body["email"]); need(users.any { it["email"] == e }, 404) { "No account with this email" }; sendCode(e!!); "Code sent" },
        R("POST user/verify-email/resend") { r -> sendCode(email(r.body["email"])!!); "Code sent" },
        R("POST user/reset-password") { r -> val e = email(r.body["email"]); checkCode(e, r.body.s("otp"))
            need(r.body.s("password").orEmpty().length >= 6) { "Password must have at least 6 characters" }; need(r.body["password"] == r.body["confirm_password"]) { "Passwords do not match" }
            (users.firstOrNull { it["email"] == e } ?: throw Http(404, "No account with this email"))["password"] = r.body["password"]; "Password updated" },
        R("POST user/verify-email") { r -> val e = email(r.body["email"]); checkCode(e, r.body.s("verification_code"))
            if (r.q("returnToken") == "true") { val u = r.user; patchUser(u, obj("email" to e)); u["email_verified"] = true; obj("email_verified" to true, "token" to signIn(u)) }
            else { (users.firstOrNull { it["email"] == e } ?: throw Http(404, "No account with this email"))["email_verified"] = true; "Email verified" } },
        R("POST user/auth/email/check") { r -> val e = email(r.body["email"]); need(users.none { it["email"] == e }, 409) { "This email is already in use" }; true },
        R("POST user/auth/phone/check") { r -> val p = phoneNo(r.body["phone_no"]); need(users.none { it["phone"] == p }, 409) { "This phone number is already in use" }; true },
        R("GET me") { r -> me(r.user) },
        R("POST me") { r -> val u = r.user; obj("token" to signIn(u), "data" to me(u)) },
        R("PUT customer") { r -> val u = r.user; patchUser(u, r.body)
            if (r.q("returnToken") == "true") obj("token" to signIn(u), "user" to me(u) + obj("profile_image" to obj("src" to src(u["profile_image"] ?: "avatar-${u["id"]}")))) else "Profile updated" },
        R("GET app/customer/{id}") { r -> val u = r.user; need(r[0] == u["customer_id"] || r[0] == u["id"], 403) { "Not your profile" }
            obj("id" to u["customer_id"], "user_id" to u["id"], "full_name" to u["full_name"], "dob" to u["dob"], "gender" to u["gender"], "cart_id" to "cart-${u["id"]}",
                "profile_image" to img(u["profile_image"] ?: "avatar-${u["id"]}", 220, 220), "brand_following" to u.ls("brand_following"), "influencer_following" to u.ls("influencer_following"),
                "brand_follow_count" to u.ls("brand_following").size, "influencer_follow_count" to u.ls("influencer_following").size, "user_info" to me(u)) },
        R("DELETE app/user") { r -> val u = r.user; users.remove(u); tokens.values.removeAll { it == u["id"] }; u["deleted_reason"] = r.q("reason"); println("[backend] account ${u["id"]} deleted: ${r.q("reason")}"); true },
        R("POST image/upload") { r -> val n = nid("up"); images[n] = Base64.getMimeDecoder().decode(r.body.s("base64_src").orEmpty().substringAfter("base64,")); obj("url" to src(n)) },
        R("GET restore-id") { r -> val u = r.user; obj("id" to "rs-${u["id"]}", "user_id" to u["id"], "restore_id" to (restoreIds[u.s("id")] ?: throw Http(404, "No restore id"))) },
        R("POST restore-id") { r -> val u = r.user; restoreIds[u.s("id")!!] = r.body.s("restore_id") ?: throw Http(400, "restore_id is required"); obj("id" to "rs-${u["id"]}", "user_id" to u["id"], "restore_id" to restoreIds[u["id"]]) },

        // ---- creators (entity.*) ----
        R("GET app/user/influencer-request/status") { r -> r.user["creator_status"] },
        R("POST v2/app/user/influencer-request") { r -> val u = r.user; val b = r.body
            need(u["creator_status"] != "accepted", 409) { "You are already a creator" }
            need(b.s("username").orEmpty().isNotBlank()) { "Please choose a username" }
            need(influencers.none { it["username"] == b["username"] && it["user_id"] != u["id"] }, 409) { "This username is taken" }
            u["application"] = b; u["creator_status"] = "in_review"; true },
        R("PUT v2/app/influencer") { r -> val i = creator(r.token); val m = r.body
            m["username"]?.let { n -> need(influencers.none { it !== i && it["username"] == n }, 409) { "This username is taken" } }
            for (k in listOf("name", "bio", "username", "social_account", "external_links", "payout_information")) m[k]?.let { i[k] = it }
            m["profile_image"]?.j()?.get("src")?.let { i["profile_image"] = it }; m["cover_img"]?.j()?.get("src")?.let { i["cover_img"] = it }
            influencer(i, r.user) + obj("payout_information" to i["payout_information"]) },
        R("GET app/creator/commission") { r -> val l = ledgerFor(r).filter { it["type"] == "credit" }
            obj("commission" to l.sumOf { it.n("commission_value") }, "revenue" to l.sumOf { it["order_value"]!!.j().n("value") }, "balance" to balance(creator(r.token))) },
        R("GET app/creator/ledger") { r -> val i = creator(r.token); var bal = 0.0
            val all = (credits(i) + debits(i)).sortedBy { it.s("created_at") }.onEach { bal += if (it["type"] == "credit") (if (it["status"] == "success") it["final_amount"] as Double else 0.0) else -it.n("debit_amount").toDouble(); it["balance"] = bal }
            val keep = ledgerFor(r).map { it["id"] }.toSet()
            all.filter { it["id"] in keep && (r.q("type") == null || it["type"] == r.q("type")) }.reversed().groupBy { it.s("created_at")!!.take(10) }.entries.toList().page(r.page).map { (day, l) ->
                obj("date" to java.time.LocalDate.parse(day).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy")), "commission" to l.sumOf { it.n("commission_value") },
                    "revenue" to l.sumOf { (it["order_value"]?.j()?.n("value")) ?: 0 }, "ledger" to l) } },
        R("GET app/creator/payout-info") { r -> val i = creator(r.token); obj("id" to "po-${i["id"]}", "payout_information" to i["payout_information"], "balance" to balance(i)) },
        R("POST app/creator/debit-request") { r -> val i = creator(r.token); val amt = r.body.n("amount")
            need(amt > 0) { "Please enter an amount" }; need(amt <= balance(i)) { "You can withdraw up to ₹${balance(i)}" }
            val p = r.body["payout_information"] ?: i["payout_information"]; need(p != null) { "Please add payout details first" }
            ledger += obj("id" to nid("lg"), "influencer_id" to i["id"], "type" to "debit", "amount" to amt, "status" to "pending", "payout_information" to p, "created_at" to ts()); true },
        R("GET app/creator/commission/invoice/download") { r -> val i = creator(r.token); val l = debits(i).id(r.q("debit_request_id")) ?: throw Http(404, "Withdrawal not found")
            pdf("Commission statement", "Creator: ${i["name"]}", "Withdrawal ${l["id"]} on ${l.s("created_at")!!.take(10)}", "Amount: INR ${l["debit_amount"]}", "Status: ${l["status"]}") },
        R("POST upi/check") { r -> val v = r.body.s("vpa").orEmpty(); val ok = Regex("[\\w.\\-]{2,}@[a-zA-Z]{2,}").matches(v)
            obj("vpa" to v, "success" to ok, "customer_name" to if (ok) (influencerOf(r.user)?.get("name") ?: r.user["full_name"]) else null) },
        R("GET app/influencer/products") { r -> val i = creator(r.token); obj("id" to "fp-${i["id"]}", "influencer_id" to i["id"], "catalog_ids" to i.ls("featured"), "updatedAt" to ts()) },
        R("POST app/influencer/products") { r -> val f = creator(r.token).ls("featured"); r.body.ls("catalog_ids").forEach { catalog(it); if (it !in f) f += it }; true },
        R("DELETE app/influencer/products") { r -> creator(r.token).ls("featured").removeAll(r.body.ls("catalog_ids")); true },
        R("GET catalog/influencer") { r -> (influencers.id(r.q("influencer_id")) ?: throw Http(404, "Creator not found")).ls("featured").page(r.page, 20) },

        // ---- brands, creators, follows (entity.storefront, directory, products) ----
        R("GET app/brands") { r -> brands.page(r.page, r.size).map { brandInfo(it) } },
        R("POST app/brand/basic") { r -> byIds(brands, r.body.ls("ids")).map { brandInfo(it)!! + obj("is_followed_by_user" to (r.userOrNull?.ls("brand_following")?.contains(it["id"]) == true)) } },
        R("GET app/brand/catalog") { r -> catalogs.filter { it["brand_id"] == r.q("brand_id") }.page(r.page).map { cat(it, r.userOrNull) } },
        R("GET app/brand/username/{u}") { r -> brand(brands.firstOrNull { it["username"] == r[0] } ?: throw Http(404, "Brand not found"), r.userOrNull) },
        R("GET app/brand/{id}") { r -> brand(brands.id(r[0]) ?: throw Http(404, "Brand not found"), r.userOrNull) },
        R("POST app/influencer/basic") { r -> byIds(influencers, r.body.ls("ids")).map { infBasic(it, r.userOrNull) } },
        R("GET app/influencer/username/{u}") { r -> influencer(influencers.firstOrNull { it["username"] == r[0] } ?: throw Http(404, "Creator not found"), r.userOrNull) },
        R("POST app/customer/brand/follow") { r -> follow(r, "brand", true) },
        R("POST app/customer/brand/unfollow") { r -> follow(r, "brand", false) },
        R("POST app/customer/influencer/follow") { r -> follow(r, "influencer", true) },
        R("POST app/customer/influencer/unfollow") { r -> follow(r, "influencer", false) },

        // ---- search (catalog.*, products.*) ----
        R("GET app/search/shop") { r -> shopSearch(r) },
        R("GET app/search/catalog") { r -> shopSearch(r, r.q("brand_id")) },
        R("GET app/search/discover") { r -> obj("brand" to brands.filter { matches(r.q("query"), it["name"]) }.map { brandInfo(it) },
            "influencer" to influencers.filter { matches(r.q("query"), it["name"], it["username"]) }.map { infBasic(it, r.userOrNull) },
            "series" to series.filter { matches(r.q("query"), it["name"]) }.map { obj("id" to it["id"], "name" to it["name"], "thumbnail" to img("series-${it["id"]}", 720, 1280)) },
            "hashtags" to allTags().filter { matches(r.q("query"), it) }.map { obj("text" to it) }) },
        R("GET app/search/brand") { r -> brands.filter { matches(r.q("query"), it["name"], it["username"]) }.page(r.page).map { brandInfo(it) } },
        R("GET app/search/influencer") { r -> influencers.filter { matches(r.q("query"), it["name"], it["username"]) }.page(r.page).map { infBasic(it, r.userOrNull) } },
        R("GET app/search/hashtag") { r -> allTags().filter { matches(r.q("query"), it) }.page(r.page).map { obj("text" to it) } },
        R("GET app/search/series") { r -> series.filter { matches(r.q("query"), it["name"]) }.page(r.page).map { obj("id" to it["id"], "name" to it["name"], "thumbnail" to img("series-${it["id"]}", 720, 1280)) } },

        // ---- pebbles (cms.*) ----
        R("GET cms:app/category/lvl1") { _ -> pebbleCategories.filter { it["parent"] == null }.map { pebbleCategory(it) } },
        R("GET cms:app/category/{id}/lvl2") { r -> pebbleCategories.filter { it["parent"] == r[0] }.map { pebbleCategory(it) } },
        R("GET app/category/main") { _ -> pebbleCategories.associate { it["id"] to pebbleCategory(it) } },
        R("GET pebble") { r -> pebbles(r) { true } },
        R("GET pebble/category") { r -> val c = r.q("categoryID"); pebbles(r) { it["category"] == c || pebbleCategories.id(it["category"])?.get("parent") == c } },
        R("GET pebble/hashtag") { r -> val t = r.q("hashtag").orEmpty().removePrefix("#").lowercase(); pebbles(r) { t in hashtags(it) } },
        R("GET pebble/id") { r -> pebble(pebbles.id(r.q("id")) ?: throw Http(404, "Pebble not found"), r.userOrNull) },
        R("GET pebble/brand") { r -> pebbles(r) { r.q("brand_id") in it.ls("brand_ids") } },
        R("GET pebble/influencer") { r -> pebbles(r) { r.q("influencer_id") in it.ls("influencer_ids") } },
        R("GET pebble/series") { r -> series.page(r.page).map { seriesView(it, r.userOrNull) } },
        R("GET pebble/series/id") { r -> byIds(series, r.qs("id")).map { seriesView(it, r.userOrNull) } },
        R("GET pebble/collection") { r -> pebbleCollections.map { c -> c + obj("status" to "active", "genders" to listOf("female", "male"), "hashtags" to c.ls("hashtags"),
            "brand_ids" to c.ls("brand_ids"), "brand_info" to byIds(brands, c.ls("brand_ids")).map { brandInfo(it) }, "influencer_ids" to c.ls("influencer_ids"),
            "influencer_info" to byIds(influencers, c.ls("influencer_ids")).map { infBasic(it, r.userOrNull) }, "created_at" to ts(t0), "updated_at" to ts(t0),
            "series_subcollection" to c.lj("series_subcollection").map { s -> s + obj("thumbnail" to img("series-${s.ls("series_ids").firstOrNull()}", 720, 1280)) }) } },
        R("GET app/influencer/pebble") { r -> val i = creator(r.token); pebbles.filter { i["id"] in it.ls("influencer_ids") }.sortedByDescending { it.s("created_at") }.page(r.page).map { pebble(it, r.user) } },
        R("POST app/influencer/pebble") { r -> val i = creator(r.token); val b = r.body
            val p = obj("id" to nid("pb"), "caption" to b["caption"], "influencer_ids" to (listOf(i.s("id")!!) + b.ls("influencer_ids")).distinct().toMutableList(), "brand_ids" to b.ls("brand_ids"),
                "catalog_ids" to b.ls("catalog_ids"), "category" to b.ls("category_id").lastOrNull(), "file_name" to b["file_name"], "is_active" to false, "created_at" to ts())
            pebbles += p; obj("id" to p["id"], "token" to "${base}media/upload/${p["id"]}") },
        R("PUT app/influencer/pebble") { r -> val i = creator(r.token); val b = r.body
            val p = pebbles.id(b["id"])?.also { need(i["id"] in it.ls("influencer_ids"), 403) { "Not your pebble" } } ?: throw Http(404, "Pebble not found")
            for (k in listOf("caption", "influencer_ids", "brand_ids", "catalog_ids", "is_active")) b[k]?.let { p[k] = it }
            b.ls("category_id").lastOrNull()?.let { p["category"] = it }; obj("id" to p["id"], "is_active" to p["is_active"]) },
        R("PUT media:upload/{id}") { r -> val p = pebbles.id(r[0]) ?: reviews.id(r[0]) ?: throw Http(404, "Unknown upload"); need(r.bytes.isNotEmpty()) { "Empty upload" }
            p["size"] = r.bytes.size; p["is_active"] = true; Raw(obj("success" to true, "payload" to obj("id" to p["id"], "size" to r.bytes.size))) },
        R("POST content/like") { r -> val u = r.user; val t = r.body.s("resource_type") ?: "pebble"; val id = r.body["resource_id"]
            val e = (if (t == "live") lives else pebbles).id(id) ?: throw Http(404, "Not found"); val k = "$t:$id:${u["id"]}"
            val liked = if (t == "live") true.also { likes += k } else (k !in likes).also { if (it) likes += k else likes -= k }
            e["like_count"] = e.n("like_count") + if (liked) 1 else -1; liked },
        R("POST content/view") { r -> (pebbles.id(r.body["resource_id"]) ?: throw Http(404, "Pebble not found")).let { it["view_count"] = it.n("view_count") + 1 }; true },
        R("POST app/report/pebble") { r -> val u = r.user; need(pebbles.id(r.body["content_id"]) != null, 404) { "Pebble not found" }
            need(!r.body.s("subject").isNullOrBlank()) { "Please pick a reason" }; reports += r.body + obj("user_id" to u["id"], "created_at" to ts()); true },

        // ---- catalog (catalog2.*, entity.store) ----
        R("GET app/category/lvl1") { _ -> lvl(null).map { obj("id" to it["id"], "name" to it["name"], "thumbnail" to img("cat-${it["id"]}", 300, 300)) } },
        R("GET app/category/{id}/lvl2") { r -> lvl(r[0]).map { obj("id" to it["id"], "name" to it["name"], "featured_image" to img("cat-${it["id"]}", 300, 300)) } },
        R("GET app/category/{id}/lvl3") { r -> lvl(r[0]).map { obj("id" to it["id"], "name" to it["name"]) } },
        R("GET app/catalog/category/{id}") { r ->
            val inCat = catalogs.filter { c -> catPath(c["category"]).any { it["id"] == r[0] } }
            val picked = r.qs("brandName"); val name = { c: J -> brands.id(c["brand_id"])?.s("name") }
            val l = inCat.filter { picked.isEmpty() || name(it) in picked }.let { l -> when (r.q("sort")) { "1" -> l.sortedBy { price(it) }; "-1" -> l.sortedByDescending { price(it) }; else -> l } }
            obj("brand_filter" to inCat.groupBy { name(it) }.map { (k, v) -> obj("key" to k, "doc_count" to v.size, "is_selected" to (k in picked).takeIf { it }) }, "data" to l.page(r.page).map { cat(it, r.userOrNull) }) },
        R("GET app/catalog/similar") { r -> val c = catalog(r.q("query"))
            catalogs.filter { it !== c && (catPath(it["category"]).getOrNull(1) == catPath(c["category"]).getOrNull(1) || it["brand_id"] == c["brand_id"]) }.take(10).map { cat(it) } },
        R("GET app/catalog/basic") { r -> ids(r).distinct().mapNotNull { catalogs.id(it) }.map { cat(it, r.userOrNull) } },
        R("GET v2/app/catalog/basic") { r -> ids(r).distinct().mapNotNull { catalogs.id(it) }.map { cat(it, r.userOrNull) } },
        R("GET app/catalog/{id}") { r -> cat(catalog(r[0]), r.userOrNull) },
        R("GET app/size/get") { r -> (sizeProfiles.id(r.q("id")) ?: throw Http(404, "Size chart not found")).let { it + obj("image" to img("size-${it["id"]}", 600, 400)) } },
        R("GET app/review/catalog") { r -> reviews.filter { it["catalog_id"] == r.q("catalogId") }.sortedByDescending { it.s("created_at") }.map { v ->
            val u = users.id(v["user_id"]); obj("id" to v["id"], "rating" to v["rating"], "catalog_id" to v["catalog_id"], "created_at" to v["created_at"], "updated_at" to v["created_at"],
                "user_info" to obj("id" to v["user_id"], "full_name" to (u?.get("full_name") ?: "Shopper"), "profile_image" to obj("src" to src(u?.get("profile_image") ?: "avatar-${v["user_id"]}"))),
                "story_info" to obj("id" to "st-${v["id"]}", "media_type" to "video", "media_info" to media("review-${v["id"]}")), "isViewed" to false) } },
        R("POST app/review") { r -> val u = r.user; val c = catalog(r.body["catalog_id"]); val rating = r.body.n("rating")
            need(rating in 1..5) { "Rating must be 1 to 5" }
            need(orders.any { o -> o["user_id"] == u["id"] && o["status"] == "delivered" && o.lj("items").any { it["catalog_id"] == c["id"] } }, 403) { "You can review only what you received" }
            val v = obj("id" to nid("r"), "catalog_id" to c["id"], "user_id" to u["id"], "rating" to rating, "file_name" to r.body["file_name"], "created_at" to ts()); reviews += v
            obj("id" to v["id"], "upload_url" to "${base}media/upload/${v["id"]}") },

        // ---- home: collections and sales (catalog2.*) ----
        R("GET app/collections") { r -> collections.page(r.page, r.size).map { c -> obj("id" to c["id"], "name" to c["name"], "title" to c["title"], "type" to c["type"], "order" to collections.indexOf(c),
            "status" to "active", "genders" to c.ls("genders"), "created_at" to ts(t0), "updated_at" to ts(t0),
            "sub_collections" to c.lj("subs").map { s -> obj("id" to s["id"], "image" to img("sub-${s["id"]}", 600, 600), "catalog_ids" to s.ls("catalog_ids"), "featured_catalog_ids" to s.ls("featured"),
                "catalog_info" to cats(s.ls("catalog_ids"), r.userOrNull), "created_at" to ts(t0), "updated_at" to ts(t0)) }) } },
        R("GET app/subcollection") { r -> val c = collections.firstOrNull { c -> c["id"] == r.q("id") || c.lj("subs").any { it["id"] == r.q("id") } } ?: throw Http(404, "Collection not found")
            obj("title" to c["title"], "sub_collections" to c.lj("subs").filter { c["id"] == r.q("id") || it["id"] == r.q("id") }.map { obj("id" to it["id"], "catalog_ids" to it.ls("catalog_ids"), "featured_catalog_ids" to it.ls("featured")) }) },
        R("GET app/sale") { _ -> sales.map { obj("id" to it["id"], "name" to it["name"], "slug" to it["slug"], "banner" to img("sale-${it["id"]}", 1080, 540), "genders" to it.ls("genders"),
            "valid_after" to ts(ago(-7), false), "valid_before" to ts(ago(30), false), "created_at" to ts(ago(-7))) } },
        R("GET app/sale/items") { r -> cats((sales.id(r.q("sale_id")) ?: throw Http(404, "Sale not found")).ls("catalog_ids").page(r.page)) },

        // ---- creator collections (catalog.*, catalog2.storefront) ----
        R("GET app/influencer/collections/active") { r -> creatorCollections.filter { it["influencer_id"] == r.q("influencer_id") && it["status"] == "publish" }.page(r.page).map { collectionOut(it) } },
        R("GET app/influencer/collections") { r -> val own = influencerOf(r.userOrNull)?.get("id") == r.q("influencer_id")
            creatorCollections.filter { it["influencer_id"] == r.q("influencer_id") && (own || it["status"] == "publish") }.page(r.page, r.size).map { collectionOut(it) } },
        R("POST app/influencer/collection") { r -> val i = creator(r.token); val b = r.body
            need(!b.s("name").isNullOrBlank()) { "Please name the collection" }; b.ls("catalog_ids").forEach { catalog(it) }
            val c = obj("id" to nid("cc"), "influencer_id" to i["id"], "name" to b["name"], "image" to r.b("image")["src"], "catalog_ids" to b.ls("catalog_ids"),
                "status" to if (b["is_draft"] == true) "draft" else "publish", "order" to creatorCollections.size, "created_at" to ts())
            creatorCollections += c; collectionOut(c) },
        R("PUT app/influencer/collection") { r -> val b = r.body; val c = myCollection(r, b["id"])
            if (b["catalog_ids"] == null && b["image"] == null || b["status"] in listOf("delete", "deleted")) { creatorCollections.remove(c); return@R collectionOut(c + obj("status" to "deleted")) }
            b["name"]?.let { c["name"] = it }; b.ls("catalog_ids").let { l -> l.forEach { catalog(it) }; c["catalog_ids"] = l }; r.b("image")["src"]?.let { c["image"] = it }
            b["status"]?.let { c["status"] = it }; c["updated_at"] = ts(); collectionOut(c) },

        // ---- wishlist (entity.store, entity.shopapi) ----
        R("GET app/wishlist/{uid}") { r -> wish(cartFor(r, r[0])).keys.associateWith { true } },
        R("GET v2/app/wishlist/{uid}") { r -> LinkedHashMap(wish(cartFor(r, r[0]))) },
        R("PUT app/wishlist") { r -> wishAdd(r, r.body["catalog_id"], null) },
        R("PUT v2/app/wishlist") { r -> r.b("wishlisted_catalog").let { wishAdd(r, it["catalog_id"], it["source"]) } },
        R("DELETE v2/app/wishlist") { r -> wish(r.user).remove(r.body.s("catalog_id")) != null },

        // ---- cart, coupons, checkout (entity.*, coupon.*, order2.*) ----
        R("GET app/cart/{uid}/checkout") { r -> val u = cartFor(r, r[0]); codCheck(u, r.q("request_id"))
            val c = cartOf(u); val os = placeOrders(u, c.lj("items"), addresses.id(c["address"]) ?: defaultAddress(u), c["coupon"], "cod").onEach { it["via"] = "cart" }
            codReply(os, u, r.q("request_id")) },
        R("GET v2/app/cart/{uid}/checkout") { r -> val u = cartFor(r, r[0]); val c = cartOf(u)
            val os = placeOrders(u, c.lj("items"), addresses.id(c["address"]) ?: defaultAddress(u), c["coupon"], "prepaid").onEach { it["via"] = "cart" }
            obj("order_id" to os[0]["group"], "amount" to groupTotal(os[0].s("group")!!), "razorpay_id" to "rzp_${os[0]["group"]}") },
        R("GET app/cart/{uid}") { r -> cart(cartFor(r, r[0])) },
        R("POST app/cart") { r -> val u = r.user; addLine(u, r.body); cart(u) },
        R("PUT app/cart/item") { r -> val u = r.user; val lines = cartOf(u).lj("items"); val d = r.body.n("quantity")
            val l = lines.firstOrNull { it["variant_id"] == r.body["variant_id"] && it["catalog_id"] == r.body["catalog_id"] } ?: throw Http(404, "This item is not in your cart")
            if (d == 0 || l.n("quantity") + d <= 0) lines.remove(l) else if (d < 0) l["quantity"] = l.n("quantity") + d else addLine(u, l + obj("quantity" to d))
            cart(u) },
        R("POST app/cart/{uid}/coupon") { r -> val u = cartFor(r, r[0]); val cp = coupon(r.body["code"]) ?: throw Http(404, "Coupon code invalid")
            need(couponValue(cp, cartOf(u).lj("items")) > 0) { "Add items worth ₹${cp.n("min")}${if (cp["on"] == "brand") " from " + byIds(brands, cp.ls("ids")).joinToString { it.s("name")!! } else ""} to use ${cp["code"]}" }
            cartOf(u)["coupon"] = cp["code"]; cart(u) },
        R("DELETE app/cart/{uid}/coupon") { r -> cartOf(cartFor(r, r[0])).remove("coupon") != null },
        R("POST app/cart/address") { r -> val u = r.user; val a = addresses.id(r.body["address_id"])?.takeIf { it["user_id"] == u["id"] } ?: throw Http(404, "Address not found")
            readAddress(r.body, a); cartOf(u)["address"] = a["id"]; true },
        R("GET app/coupons") { r -> r.user; coupons.map { couponView(it) } },
        R("GET app/get-coupon") { r -> val u = r.user; val cp = coupon(r.q("code")) ?: throw Http(404, "Coupon code invalid")
            couponView(cp) + obj("user_id" to u["id"], "coupon_value" to money(couponValue(cp, cartOf(u).lj("items")))) },
        R("POST app/express-checkout/info") { r -> val u = r.user; val cp = coupon(r.body["coupon"] ?: r.body["coupon_code"]) ?: throw Http(404, "Coupon code invalid")
            val v = couponValue(cp, lines(r.body["items"])); need(v > 0) { "This coupon does not apply to this order" }
            obj("id" to cp["id"], "user_id" to u["id"], "coupon_value" to money(v)) },
        R("GET app/check/cod") { r -> val u = r.user; riskCheck(u, cartOf(u).lj("items")) },
        R("POST app/express-checkout/check/cod") { r -> riskCheck(r.user, lines(r.body["items"])) },
        R("POST app/express-checkout") { r -> val u = r.user; val b = r.body
            if (b["is_cod"] == true) codCheck(u, b.s("request_id"))
            val src = b.s("source_id")?.let { obj("id" to it, "type" to (b["source"] ?: "express_checkout")) }
            val os = placeOrders(u, lines(b["items"]).map { it + obj("source" to (it["source"] ?: src)) }, expressAddress(u, r.b("address")), b["coupon"], if (b["is_cod"] == true) "cod" else "prepaid")
            codReply(os, u, b.s("request_id")) },
        R("POST v2/web/express-checkout") { r -> val u = r.user; val os = placeOrders(u, lines(r.body["items"]), expressAddress(u, r.b("address")), r.body["coupon"], "prepaid")
            obj("order_id" to os[0]["group"], "razorpay_id" to "rzp_${os[0]["group"]}", "amount" to groupTotal(os[0].s("group")!!)) },
        R("POST order/transaction/simpl/initiate") { r -> r.user; need(orders.any { it["group"] == r.body["order_id"] }, 404) { "Order not found" }; "${base}media/pay/${r.body["order_id"]}" },
        R("POST order/transaction/juspay/process") { r -> r.user; val g = r.body.s("order_id"); need(orders.any { it["group"] == g }, 404) { "Order not found" }; "upi://pay?pa=store@upi&pn=Drarorix%20Store&am=${groupTotal(g!!)}&tr=$g&cu=INR" },
        R("POST order/transaction/simpl/share") { r -> r.user; simpl += r.body; true },
        R("GET simpl-payment-webhook") { r -> r.user; orders.filter { it["group"] == r.q("order_id") && it["status"] == "initiated" && r.q("status") != "SUCCESS" }.forEach { setStatus(it, "failed") }
            need(r.q("status") != "SUCCESS", 402) { "Payment could not be verified" }; "failed" },
        R("GET merchants/{m}/paymentmethods") { _ -> Raw(obj("restricted_mode" to false, "payment_methods" to listOf("HDFC" to "HDFC Bank", "ICICI" to "ICICI Bank", "SBI" to "State Bank of India").map { (k, v) -> obj("payment_method" to k, "payment_method_type" to "NB", "description" to v) })) },

        // ---- addresses (entity.*) ----
        R("GET customer/{uid}/address") { r -> val u = cartFor(r, r[0]); addresses.filter { it["user_id"] == u["id"] }.map { address(it) } },
        R("PUT customer/address/edit") { r -> val u = r.user; val a = addresses.id(r.body["address_id"])?.takeIf { it["user_id"] == u["id"] } ?: throw Http(404, "Address not found")
            readAddress(r.body, a); if (a["is_default_address"] == true) addresses.filter { it["user_id"] == u["id"] && it !== a }.forEach { it["is_default_address"] = false }; true },
        R("PUT customer/address") { r -> val u = r.user; val b = r.body
            need(!b.s("line1").isNullOrBlank() && Regex("\\d{6}").matches(b.s("postal_code").orEmpty())) { "Please fill in the address and a 6 digit pin code" }
            val a = readAddress(b, obj("id" to nid("a"), "user_id" to u["id"])); if (addresses.none { it["user_id"] == u["id"] }) a["is_default_address"] = true
            if (a["is_default_address"] == true) addresses.filter { it["user_id"] == u["id"] }.forEach { it["is_default_address"] = false }
            addresses += a; address(a) },
        R("DELETE customer/address") { r -> val u = r.user; addresses.removeIf { it["id"] == r.q("address_id") && it["user_id"] == u["id"] }.also { need(it, 404) { "Address not found" } } },
        R("GET pincode/{pin}") { r -> Raw(pin(r[0])) },

        // ---- orders (order2.*, orders.*) ----
        R("POST order/user") { r -> val u = r.user; orders.filter { it["user_id"] == u["id"] && (r.q("failed_orders_required") == "true" || it["status"] != "failed") }
            .sortedByDescending { it.s("created_at") }.page(r.body.n("page")).map { order(it) } },
        R("PUT order/item/cancel") { r -> val u = r.user; val o = orders.firstOrNull { o -> o["user_id"] == u["id"] && o.lj("items").any { it["id"] == r.body["item_id"] } } ?: throw Http(404, "Order item not found")
            val i = o.lj("items").id(r.body["item_id"])!!
            need(i["status"] in listOf("initiated", "confirmed")) { "This item can't be cancelled now (${i["status"]})" }
            i["status"] = "cancelled"; i["reason"] = r.body["reason"]; i.lj("history") += obj("code" to "cancelled", "created_at" to ts(), "meta" to obj("reason" to r.body["reason"])); restock(i)
            if (o["payment_mode"] != "cod" && o["status"] == "confirmed") i["refund"] = obj("type" to "refund", "item_id" to i["id"], "order_id" to o["id"], "unique_request_id" to nid("rf"), "amount" to i.n("price") * i.n("quantity"), "status" to obj("code" to "initiated", "created_at" to ts()))
            if (o.lj("items").all { it["status"] == "cancelled" }) { o["status"] = "cancelled"; o.lj("history") += obj("code" to "cancelled", "created_at" to ts(), "msg" to "Order cancelled") }
            true },
        R("GET v2/order/invoice/download") { r -> val u = r.user; val o = orders.id(r.q("order_id"))?.takeIf { it["user_id"] == u["id"] } ?: throw Http(404, "Order not found"); val v = order(o)
            pdf("Tax invoice ${o["order_id"]}", "Sold by ${brands.id(o["brand_id"])?.get("registered_name")}", "Billed to ${u["full_name"] ?: u["phone"]}",
                *o.lj("items").map { "${catalog(it["catalog_id"])["name"]} x${it["quantity"]}  INR ${it.n("price") * it.n("quantity")}" }.toTypedArray(), "Total INR ${v["grand_total"]!!.j()["value"]}") },

        // ---- notifications (notification.*) ----
        R("GET app/notifications") { r -> notifications.filter { it["user_id"] == r.q("id") }.sortedByDescending { it.s("time") }.page(r.page).map { n ->
            obj("title" to n["title"], "body" to n["body"], "image" to src("note-${n["page"]}"), "data" to obj("id" to n["target"], "image" to src("note-${n["page"]}"), "page" to n["page"], "sale_name" to n["sale_name"]),
                "schedule" to obj("type" to "once", "time" to n["time"], "startDate" to n["time"], "endDate" to n["time"])) } },
        R("POST app/token") { r -> need(!r.body.s("device_id").isNullOrBlank()) { "device_id is required" }
            devices[r.body.s("device_id")!!] = r.body; "Device registered" },
        R("DELETE app/token") { r -> devices.remove(r.body.s("device_id")); "Device removed" },

        // ---- live streams (cms.shopfront, cms.storefront, cms.livecommerce) ----
        R("GET live") { _ -> lives.sortedBy { listOf("live", null, "end").indexOf(it["status"]) }.map { live(it) } },
        R("GET v2/app/influencer/live") { r -> val i = creator(r.token); val mine = lives.filter { i["id"] in it.ls("influencer_ids") }
            obj("completed" to mine.filter { it["status"] == "end" }.page(r.page).map { live(it) }, "upcoming" to mine.filter { it["status"] != "end" }.page(r.page).map { live(it) }) },
        R("GET live/{id}") { r -> live(lives.id(r[0]) ?: throw Http(404, "Live stream not found")) },
        R("GET live/{id}/join") { r -> r.user; val l = lives.id(r[0]) ?: throw Http(404, "Live stream not found")
            need(l["status"] == "live", 409) { if (l["status"] == "end") "This live stream has ended" else "This live stream has not started" }
            l["viewers"] = l.n("viewers") + 1; liveEvents += obj("type" to "live", "live_id" to l["id"], "data" to obj("count" to l["viewers"])); obj("arn" to "arn:live:channel/${l["id"]}", "playbackURL" to "${base}media/hls/live-${l["id"]}.m3u8") },
        R("POST live/{id}/joined") { r -> r.user; lives.id(r[0]) ?: throw Http(404, "Live stream not found"); liveEvents += obj("type" to "join", "live_id" to r[0], "data" to r.body); true },
        R("POST live/{id}/comment") { r -> val u = r.userOrNull; lives.id(r[0]) ?: throw Http(404, "Live stream not found")
            need(!r.body.s("description").isNullOrBlank()) { "Comment is empty" }; liveEvents += obj("type" to "comment", "live_id" to r[0], "user_id" to u?.get("id"), "data" to r.body); true },
        R("POST app/influencer/live") { r -> val i = creator(r.token); val b = r.body
            need(!b.s("name").isNullOrBlank()) { "Please name the live stream" }; need(b.s("scheduled_at").orEmpty() > ts(ms = false)) { "Please pick a time in the future" }
            b.ls("catalog_ids").forEach { catalog(it) }
            val l = obj("id" to nid("l"), "name" to b["name"], "scheduled_at" to b["scheduled_at"], "influencer_ids" to (listOf(i.s("id")!!) + b.ls("influencer_ids")).distinct().toMutableList(),
                "catalog_ids" to b.ls("catalog_ids"), "featured_image" to r.b("featured_image")["src"], "stream_end_image" to r.b("stream_end_image")["src"], "created_at" to ts())
            lives += l; live(l) },

        // ---- the checkout SDK's server (checkout.lorsalix.example): COD orders of a checkout group ----
        S("POST v1/orders/verify") { r -> val (g, os, u) = group(r)
            need(os.none { it["status"] in listOf("cancelled", "failed") }, 409) { "This order can no longer be paid" }
            need(r.body["total"] == null || r.body.s("total")?.toDoubleOrNull()?.toInt() == groupTotal(g)) { "Order total does not match" }
            obj("auth_token" to issue(u), "phone" to (u["phone"] ?: r.body["phone"]), "merchant_user_verified" to false, "otp_verified" to if (os.none { it["status"] == "initiated" }) true else null,
                "ulink" to java.net.URLEncoder.encode("upi://pay?pa=store@upi&pn=Drarorix Store&am=${groupTotal(g)}&tr=$g&cu=INR", "UTF-8"), "uapp" to listOf<String>()) },
        S("POST v1/cod/otp/send") { r -> val (g, _, u) = group(r); sendCode("cod:$g", u["phone"] ?: r.body["phone"], 4); "OTP sent" },
        S("POST v1/cod/otp/resend") { r -> val (g, _, u) = group(r); sendCode("cod:$g", u["phone"] ?: r.body["phone"], 4); "OTP sent" },
        S("POST v1/cod/otp/verify") { r -> val (g, _, _) = group(r); need(otps["cod:$g"] == r.body.s("otp")) { "Incorrect OTP, please try again" }; otps.remove("cod:$g")
            confirm(g); obj("order_id" to g, "order_status" to "confirmed") },
        S("POST v1/orders/status") { r -> val (_, os, _) = group(r); obj("payment_status" to if (os.all { it["status"] !in listOf("initiated", "failed", "cancelled") }) "PAID" else "PENDING") },
        S("POST v1/orders/non-gk") { r -> val (g, _, _) = group(r); confirm(g); obj("order_id" to g, "order_status" to "confirmed") },
        S("POST v1/analytics/{event}") { r -> analytics += r.body + obj("event_path" to r[0]); null },
        R("GET app/influencer/{id}") { r -> influencer(influencers.id(r[0]) ?: throw Http(404, "Creator not found"), r.userOrNull) },
        R("GET app/live/{id}/start") { r -> val l = myLive(r); need(l["status"] != "end", 409) { "This live stream has ended" }; l["status"] = "live"; l["status_at"] = ts(); live(l) },
        R("GET app/live/{id}/stop") { r -> val l = myLive(r); l["status"] = "end"; l["status_at"] = ts(); live(l) },
        R("POST app/live/{id}/catalog") { r -> val l = myLive(r); need(r.body["id"] in l.ls("catalog_ids")) { "This product is not in the live stream" }
            l["pinned"] = r.body["id"]; liveEvents += obj("type" to "catalog", "live_id" to r[0], "data" to r.body); true },
    )
}
