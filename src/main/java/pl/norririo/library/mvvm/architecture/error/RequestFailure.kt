package pl.norririo.library.mvvm.architecture.error

class RequestFailure(val throwable: Throwable)
