package R

// TEMP placeholder for branch 0.
class LoadCallbackRelay(callback: loading.LoadCallback?, executor: java.util.concurrent.ThreadPoolExecutor?)
