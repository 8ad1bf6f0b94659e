// Stand-in for the Health Connect client (not served by any registry): the ids of the records inserted.
package androidx.health.connect.client.response

class InsertRecordsResponse(val recordIdsList: List<String>)
