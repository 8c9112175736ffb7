/*
 * Keeps one search provider slot for each configured server and returns the provider at
 * currentIndex, building it when needed. setServerIds maps numeric ids to server names from
 * AppConfig, clears every slot and builds only the current one. createService turns a name into a
 * provider by reflection on a fixed class name. getCurrentService fills an empty slot from
 * serverNames, and if that throws, it uses a new XiamiServer instead.
 */
package app.servers

import app.AppConfig
import com.zendarix.payalnik.api.servers.jamendo.JMS
import com.zendarix.payalnik.api.servers.xiami.XiamiServer

object ServerRegistry {

    /**
     * Starts with a single JMS provider, matched with the getJamendoServer name at index 0.
     */
    private var services: Array<BaseSearchProvider?> = arrayOf(JMS())
    var serverNames = arrayOf(AppConfig.getInstance().getJamendoServer())
    /**
     * Must be a valid index into both arrays; setServerIds reads it but never changes it.
     */
    var currentIndex = 0

    fun getCurrentService(): BaseSearchProvider {
        try {
            if (services[currentIndex]==null)
                // A null name makes !! throw here, and the catch turns that into the XiamiServer
                // fallback.
                services[currentIndex] = createService(serverNames[currentIndex]!!)
        } catch (e: Exception) {
            e.printStackTrace()
            services[currentIndex] = XiamiServer()
        }
        return services[currentIndex]!!
    }

    fun setServerIds(ids: IntArray) {
        // Server id mapping:
        // 3 -> Jamendo (JMS)
        // 4 -> YouTube (YTS)
        // 5 -> Xiami (XiamiServer)
        serverNames = Array(ids.size) { "" }
        // Unknown ids get the same name as id 3. For example, ids [4, 9] yield YT, then
        // getJamendoServer.
        for (i in ids.indices) {
            when (ids[i]) {
                3 -> serverNames[i] = AppConfig.getInstance().getJamendoServer() //JMS
                4 -> serverNames[i] = AppConfig.getInstance().YT //YTS
                5 -> serverNames[i] = AppConfig.getInstance().xiamiServer  //Xiami
                else -> serverNames[i] = AppConfig.getInstance().getJamendoServer()
            }
        }
        // Every slot is cleared, so providers built earlier are dropped and later rebuilt by
        // getCurrentService.
        services = arrayOfNulls(ids.size)
        // Only the slot at currentIndex is built here. With an empty ids array this index is out
        // of range and the access throws.
        services[currentIndex] = createService(serverNames[currentIndex]!!)
    }

    fun createService(name: String) : BaseSearchProvider? {

        try {
            // Branch values are read from AppConfig on every call and checked in order, so if two
            // names are equal the first branch wins.
            when(name){
                AppConfig.getInstance().getJamendoServer()-> {
                    // newInstance needs a public no-argument constructor. A missing class or a
                    // failed cast ends in the catch, which returns null.
                    return Class.forName("com.zendarix.payalnik.api.servers.jamendo.JMS").newInstance() as BaseSearchProvider
                }
                AppConfig.getInstance().YT -> {
                    return Class.forName("com.zendarix.payalnik.api.servers.youtu.YTS").newInstance() as BaseSearchProvider
                }
                AppConfig.getInstance().xiamiServer -> {
                    return Class.forName("com.zendarix.payalnik.api.servers.xiami.XiamiServer").newInstance() as BaseSearchProvider
                }
                else -> {
                    // A name that matches none of the three branches also gets a JMS instance.
                    return Class.forName("com.zendarix.payalnik.api.servers.jamendo.JMS").newInstance() as BaseSearchProvider
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

}
