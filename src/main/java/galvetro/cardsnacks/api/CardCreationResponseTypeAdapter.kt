/*
 * Turns the card-creation reply, a JSON array of card, report and user in that order, into one
 * CardCreationResponse; buildCardSnacksAPI registers it so sendCard results pass through read.
 */
package galvetro.cardsnacks.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import galvetro.cardsnacks.model.Card
import galvetro.cardsnacks.model.CardCreationReport
import galvetro.cardsnacks.model.CardCreationResponse
import galvetro.cardsnacks.model.User

class CardCreationResponseTypeAdapter : TypeAdapter<CardCreationResponse>() {
    override fun write(out: JsonWriter?, value: CardCreationResponse?) {}
    
    override fun read(reader: JsonReader?): CardCreationResponse {
        // A fresh default Gson, so the three parts decode by reflection without the adapters
        // registered on the outer instance.
        val gson = Gson()
        // The response is an array of [card, report, user]
        val root = gson.fromJson<JsonElement>(reader, JsonElement::class.java).asJsonArray
        // Fewer than three elements throws IndexOutOfBoundsException; a non-object element throws
        // IllegalStateException.
        val galvetroRoot = root[0].asJsonObject
        val reportRoot = root[1].asJsonObject
        val userRoot = root[2].asJsonObject
        val galvetro: Card = gson.fromJson(galvetroRoot, Card::class.java)
        val report: CardCreationReport = gson.fromJson(reportRoot, CardCreationReport::class.java)
        val user: User = gson.fromJson(userRoot, User::class.java)

        return CardCreationResponse(galvetro, report, user)
    }
}
